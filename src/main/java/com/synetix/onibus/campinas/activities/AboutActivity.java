/*
 * Shows a static help screen: a toolbar with an up arrow and an expandable list built from a
 * question list and an answer list. onCreate builds both lists and hands them to
 * ExpandableTextAdapter. The two lists are paired only by position, so the nth question goes with
 * the nth answer. Some answer texts are assembled at runtime from the package name, string
 * resources and a formatted timestamp, so they follow the installed build and the device locale.
 * Tapping the up arrow behaves like back.
 */
package com.synetix.onibus.campinas.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.adapter.ExpandableTextAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends BaseActivity {

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ExpandableListView expandableList;
    private List items = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);

        this.coordinatorLayout = findViewById(R.id.about_coordinator);

        toolbar = findViewById(R.id.about_toolbar);
        this.setSupportActionBar(toolbar);
        // getSupportActionBar can return null, hence the check before enabling the up arrow.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        expandableList = findViewById(R.id.about_list);
        // Both lists are rebuilt on every onCreate, including after a configuration change; each
        // holds eight entries in matching order.
        ExpandableTextAdapter adapter = new ExpandableTextAdapter(this, getQuestions(), getAnswers());
        expandableList.setAdapter(adapter);
    }

    /**
     * Raw List of String; the order here is the display order and must match getAnswers entry for
     * entry.
     */
    public List getQuestions() {
        List questions = new ArrayList();

        questions.add("Quais são os termos de uso e a política de privacidade deste aplicativo?");
        questions.add("Este aplicativo coleta algum tipo de dado pessoal meu?");
        questions.add("Os ônibus não cumprem o horário programado, o que posso fazer?");
        questions.add("Estou gostando do aplicativo, como posso ajudar?");
        questions.add("Encontrei um problema, um horário errado ou uma linha faltando, o que devo fazer?");
        questions.add("Qual a versão deste aplicativo?");
        questions.add("Como posso entrar em contato?");
        questions.add("Aviso de Isenção de Responsabilidade");

        return questions;
    }

    /**
     * Each add below answers the question at the same index in getQuestions; inserting or removing
     * one without the other shifts every later pairing.
     */
    public List getAnswers() {
        List answers = new ArrayList();

        answers.add("📖 Ao utilizar este aplicativo você concorda com os termos de uso e política de privacidade disponíveis em:\n\n" +
                "https://privacy.example/home/privacy.html\n\n" +
                "Se você não concorda com estes termos, desinstale o aplicativo.");

        answers.add("🔒 Nenhum dado pessoal identificável como nome, foto, telefone ou número de documento é coletado pelo aplicativo, entretanto algumas informações anonimizadas do dispositivo ou da utilização do aplicativo podem ser coletadas como descrito nos termos de uso.\n\n" +
                "Em respeito às normas de proteção de dados em vigência, nenhuma informação coletada por este aplicativo é capaz de indentificar ou ser associadas a um usuário pessoalmente.");

        answers.add("🛎️ Lembre-se que este aplicativo serve apenas como referência, não tendo qualquer relação com as empresas responsáveis pelo transporte público, nem reponsabilidade pelo cumprimento dos horários ou mudanças nos mesmos, que podem ser feitas a qualquer momento e sem aviso prévio.\n\n" +
                "Para informar o descumprimento de horários, formalizar reclamações e obter outras informações sobre o transporte público, consulte o site da EMDEC - www.emdec.com.br -, ou ligue 118 gratuitamente.");

        // Built from the running package name, so the store link follows whatever application id
        // this build has.
        String appPackageName = getPackageName();
        String googleStoreUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
        answers.add("\uD83D\uDE00 Que ótimo! Se quiser, deixe sua avaliação no Google Play clicando aqui:\n\n " +
                googleStoreUrl + "\n\n" +
                "O aplicativo pretende apenas ajudar as milhares de pessoas que assim como você dependem do transporte público no dia-a-dia!\n\n");

        answers.add("📢 Na página de horários você pode reportar problemas com as linhas e horários.\n\n" +
                "Clique sobre os três pontinhos no canto superior direito e escolha a opção \"Reportar Problema\" ou entre em contato conosco por email.");

        // The update date comes from a fixed epoch-millisecond constant, formatted as day/full
        // month name/year in the device's default locale, so the month name is localized.
        String date = new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault()).format(new Date(1716659146013L));
        answers.add(String.format("📱 Versão: 2.2.5\n\nAtualizado em: %s", date) +
                "\n\nSempre atualize o aplicativo para versão mais recente para obter melhorias e correções.");

        answers.add("📧 Se tiver dúvidas ou sugestões entre em contato conosco através do email contato@mail.example");

        // The company and data-source names come from string resources, so this disclaimer changes
        // with the resources rather than with this code.
        answers.add("Este aplicativo não possui nenhuma filiação nem relação com a " + getString(R.string.company_name) + " ou qualquer outra entidade governamental. Somos uma plataforma independente que visa oferecer informações e serviços aos nossos usuários de forma autônoma.\n\n" +
                "A fonte dos dados aqui disponibilizados é " + getString(R.string.gtfs_consortium) + " " + getString(R.string.company_name) + ".\n\n" +
                "Toda a informação disponível no aplicativo é fornecida com o intuito de facilitar o acesso a dados relevantes para os usuários, mas não é garantido que estejam sempre atualizados ou precisos. Recomendamos que para informações oficiais e atualizadas sobre transporte público, nossos usuários consultem diretamente os canais oficiais das entidades governamentais pertinentes.\n\n" +
                "Ressaltamos que o uso deste aplicativo é de responsabilidade exclusiva do usuário, e não nos responsabilizamos por quaisquer danos ou prejuízos decorrentes do uso das informações ou serviços fornecidos por meio desta plataforma.");

        return answers;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
