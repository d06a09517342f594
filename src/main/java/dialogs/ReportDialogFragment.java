/*
 * Asks which problem to report for a bus line, offering four radio choices and a free-text detail,
 * and logs a valid report through Utils. newInstance puts the line in the arguments and onCreate
 * reads it back. onCreateDialog inflates the form and keeps the radio group and text field, which
 * submitReport reads later. onStart replaces the send button's handler, so an invalid form leaves
 * the dialog open while a valid one notifies the listener and closes it. Every way of closing goes
 * through onDismiss, which forwards to the optional dismiss listener.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.Linha;
import com.synetix.onibus.campinas.util.Utils;

public class ReportDialogFragment extends AppCompatDialogFragment {
    /**
     * Called after a report has been logged, just before the dialog closes.
     */
    public interface ReportListener {
        void onReportSubmitted();
    }

    private Linha line;
    private DialogInterface.OnDismissListener dismissListener;
    private ReportListener reportListener;
    private RadioGroup problemGroup;
    private EditText descriptionInput;

    public static ReportDialogFragment newInstance(Linha line, DialogInterface.OnDismissListener listener,
                                                   ReportListener reportListener) {
        ReportDialogFragment dialog = new ReportDialogFragment();
        dialog.setDismissListener(listener);
        // The line goes into the fragment arguments, so a recreated dialog still has it. The
        // listeners are set only here, and a recreated dialog has none.
        Bundle args = new Bundle();
        args.putSerializable("line", line);
        dialog.setArguments(args);
        dialog.reportListener = reportListener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        line = (Linha) getArguments().getSerializable("line");
    }

    /**
     * The fragment's own handling runs first, so a dialog closed by back or an outside tap is
     * removed and does not come back when the screen is recreated.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Returns false without logging in two cases. Nothing is checked: the id is -1, which matches
     * no case, so the type stays null. Or "other" is chosen with under three characters of trimmed
     * detail: "ab " trims to "ab", length 2, and is rejected. The other choices accept an empty
     * detail.
     */
    private boolean submitReport() {
        String reportType = null;
        int checkedId = problemGroup.getCheckedRadioButtonId();
        // Maps each radio id to the type string sent with the report.
        switch (checkedId) {
            case R.id.problema_itinerario:
                reportType = "itinerario";
                break;
            case R.id.problema_horario:
                reportType = "horario";
                break;
            case R.id.problema_linha:
                reportType = "linha";
                break;
            case R.id.problema_outro:
                reportType = "outro problema";
        }
        String notes = descriptionInput.getText().toString().trim();
        if (reportType == null || ((checkedId == R.id.problema_outro) && (notes.length() < 3))) {
            return false;
        }

        // The line name comes from the arguments restored in onCreate.
        Utils.getInstance().logProblem(getContext(), reportType, notes, line.getName());
        return true;
    }

    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog d = (AlertDialog)getDialog();
        try {
            // Cancelable, so back or an outside tap closes the dialog through onDismiss.
            d.setCancelable(true);

            Button mBtnAccept = d.getButton(AlertDialog.BUTTON_POSITIVE);
            // Replacing the listener on the shown button also removes the builder's auto-dismiss,
            // so a rejected form keeps the dialog and its input on screen.
            mBtnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (submitReport()) {
                        if (reportListener != null) {
                            reportListener.onReportSubmitted();
                        }
                        dismiss();
                    }
                }
            });

            Button mBtnCancel = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        //Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_problem_report, null);

        TextView text = dialogView.findViewById(R.id.dialog_text);
        text.setText("Qual problema você quer reportar?");

        // Kept in fields because submitReport reads them after the dialog is shown; they belong to
        // the view built in this call.
        problemGroup = dialogView.findViewById(R.id.problema_grupo);
        descriptionInput = dialogView.findViewById(R.id.problema_detalhe);

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setView(dialogView)
                        .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (submitReport()) {
                                    if (reportListener != null) {
                                        reportListener.onReportSubmitted();
                                    }
                                    dismiss();
                                }
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dismiss();
                            }
                        });
            // Create the AlertDialog object
            return dialogBuilder.create();
        } catch (Exception e) {
        }
        return null;
    }
}
