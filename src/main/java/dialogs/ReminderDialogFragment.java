/*
 * Shows a yes/no dialog that offers a reminder before a bus departure. A picker sets how many
 * minutes ahead the reminder comes, from 1 to 30 and starting at 15. When the device can handle a
 * calendar event, a third button adds the departure to the calendar instead. newInstance stores
 * the scheduled time and departure text in the arguments, onCreate reads them back, onCreateDialog
 * builds the view and buttons, and onStart replaces the button handlers on the shown dialog.
 * Confirming schedules a notification through NotificationHelper, reports the reminder time to the
 * listener and logs each outcome as an event.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.Linha;
import com.synetix.onibus.campinas.util.NotificationHelper;
import com.synetix.onibus.campinas.util.Utils;

import java.util.Calendar;

public class ReminderDialogFragment extends AppCompatDialogFragment {
    /**
     * Receives the reminder moment in epoch milliseconds: the departure time minus the chosen
     * lead.
     */
    public interface ReminderListener {
        void onReminderScheduled(long reminderTime);
    }

    /**
     * Display text only; it is shown in the dialog and notification and never parsed.
     */
    private String departureTime;
    private NumberPicker minutesPicker;
    /**
     * The departure moment, restored from the arguments in onCreate and null before that.
     */
    private Calendar scheduledTime;
    private DialogInterface.OnDismissListener dismissListener;
    private ReminderListener reminderListener;

    /**
     * The times go into the fragment arguments, so a recreated dialog still has them. The listeners
     * are set only here, and a recreated dialog has none.
     */
    public static ReminderDialogFragment newInstance(Calendar scheduledTime, String departureTime,
                                                     DialogInterface.OnDismissListener listener,
                                                     ReminderListener reminderListener) {
        ReminderDialogFragment dialog = new ReminderDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("scheduledTime", scheduledTime);
        args.putString("departureTime", departureTime);
        dialog.setArguments(args);
        dialog.setDismissListener(listener);
        dialog.reminderListener = reminderListener;
        return dialog;
    }

    /**
     * Reads the picker when the button is tapped, so the last chosen minutes are used. The line
     * name comes from the shared Utils selection at that moment, not from the arguments.
     */
    private void scheduleReminder() {
        Linha linha = Utils.getInstance().getLastSelectedLine();
        String content = "Sai às "+departureTime;
        int minutes = minutesPicker.getValue();
        // Integer math is enough here: the picker caps at 30, so the largest value is 30 * 60 *
        // 1000 = 1,800,000 ms. The default of 15 gives 900,000 ms.
        long notificationInterval = minutes * 60 * 1000;
        boolean scheduled = NotificationHelper.getInstance().scheduleNotification(
                getContext(), linha.getName(), content, scheduledTime, notificationInterval);
        if (scheduled) {
            Utils.getInstance().logItemEvent(getContext(), "time_notification_scheduled");
            if (reminderListener != null) {
                // The listener hears only about a successful schedule. Example: a departure at
                // 10:00 with 15 minutes reports the millisecond value of 09:45.
                reminderListener.onReminderScheduled(scheduledTime.getTimeInMillis()-notificationInterval);
            }
        } else {
            Utils.getInstance().logItemEvent(getContext(), "time_notification_scheduled_failed");
        }
    }

    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private void addToCalendar() {
        // Logged before the calendar call, so the event is counted even if that call fails.
        Utils.getInstance().logItemEvent(getContext(), "time_notification_alarm");

        Linha linha = Utils.getInstance().getLastSelectedLine();
        String title = linha.getName()+ " - sai às "+departureTime;
        NotificationHelper.getInstance().addToCalendar(getContext(), scheduledTime, title);
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog d = (AlertDialog)getDialog();
        try {
            // Not cancelable: back and outside taps do nothing, so the buttons are the only way to
            // close the dialog.
            d.setCancelable(false);
            // The dismiss listener from newInstance goes on the dialog object each time it starts;
            // after recreation the field is null.
            d.setOnDismissListener(dismissListener);

            // A click listener set directly on the shown button replaces the builder's listener
            // and its automatic dismiss, so each handler calls dismiss itself.
            Button mBtnAccept = d.getButton(AlertDialog.BUTTON_POSITIVE);
            mBtnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleReminder();
                    dismiss();
                }
            });

            // Without calendar support no neutral button was added, getButton returns null, and
            // the exception ends this block after the positive handler is already set.
            Button mBtnCalendar = d.getButton(AlertDialog.BUTTON_NEUTRAL);
            mBtnCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCalendar();
                    dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the dialog text and the notification have the
        // departure time by then.
        scheduledTime = (Calendar) getArguments().getSerializable("scheduledTime");
        departureTime = getArguments().getString("departureTime");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        //Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_time_reminder, null);

        TextView text = dialogView.findViewById(R.id.dialog_text);
        text.setText("Deseja criar um lembrete para o horário das " +
                        departureTime + "?");

        minutesPicker = dialogView.findViewById(R.id.reminder_picker);
        minutesPicker.setMinValue(1);
        minutesPicker.setMaxValue(30);
        minutesPicker.setValue(15);

        final TextView unitLabel = dialogView.findViewById(R.id.reminder_unit_text);
        minutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Plural above 1, singular at exactly 1. Only changes update the label, so its
                // first text comes from the layout.
                unitLabel.setText(picker.getValue() > 1 ? "Minutos" : "Minuto");
            }
        });

        try {
            // Checked once when the dialog is built; it decides whether the neutral button exists
            // at all.
            boolean canUseCalendar = NotificationHelper.getInstance().canResolveCalendarEvent(getActivity());
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setView(dialogView)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            scheduleReminder();
                            dismiss();
                        }
                    })
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    });
            if (canUseCalendar) {
                dialogBuilder.setNeutralButton("Agenda", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        addToCalendar();
                    }
                });
            }
            // Create the AlertDialog object
            return dialogBuilder.create();
        } catch (Exception e) {
        }
        return null;
    }
}
