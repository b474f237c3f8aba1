// Stand-in for the Zendesk support SDK (not served here): a plain screen showing the request (subject, tags, text, fields, identity) with a message box; "send" keeps the request and closes, nothing goes to a server.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactZendeskActivity extends Activity {
    private static final String EXTRA_SUBJECT = "com.zendesk.sdk.EXTRA_SUBJECT";
    private static final String EXTRA_INFO = "com.zendesk.sdk.EXTRA_ADDITIONAL_INFO";
    private static final String EXTRA_TAGS = "com.zendesk.sdk.EXTRA_TAGS";

    /**
     * Each send is added to this static list, which lives only in process memory, is shared by
     * every instance of the screen and is never cleared here; the Zendesk SDK keeps no such list
     * of sent requests to read back.
     */
    private static final List<String> sentRequests = Collections.synchronizedList(new ArrayList<>());

    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        Intent intent = new Intent(context, ContactZendeskActivity.class);
        if (configuration != null) {
            intent.putExtra(EXTRA_SUBJECT, configuration.getRequestSubject());
            intent.putExtra(EXTRA_INFO, configuration.getAdditionalInfo());
            List<String> tags = configuration.getTags();
            intent.putStringArrayListExtra(EXTRA_TAGS, tags == null ? new ArrayList<>() : new ArrayList<>(tags));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The requests sent from this screen so far, as the text shown plus the user's message. */
    public static List<String> getSentRequests() {
        // A copy is returned, so later sends do not appear in a list already handed out, and
        // callers cannot change the stored one.
        return new ArrayList<>(sentRequests);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String subject = intent.getStringExtra(EXTRA_SUBJECT);
        setTitle(TextUtils.isEmpty(subject) ? "Обращение в поддержку" : subject);

        StringBuilder request = new StringBuilder();
        List<String> tags = intent.getStringArrayListExtra(EXTRA_TAGS);
        if (tags != null && !tags.isEmpty()) {
            request.append("Метки: ").append(TextUtils.join(", ", tags)).append('\n');
        }
        Identity identity = ZendeskConfig.INSTANCE.getIdentity();
        if (identity instanceof AnonymousIdentity) {
            AnonymousIdentity anonymous = (AnonymousIdentity) identity;
            request.append("От: ").append(anonymous.getName());
            if (anonymous.getEmail() != null) {
                request.append(" <").append(anonymous.getEmail()).append('>');
            }
            request.append('\n');
        }
        for (CustomField field : ZendeskConfig.INSTANCE.getCustomFields()) {
            request.append(field.getId()).append(": ").append(field.getValue()).append('\n');
        }
        String info = intent.getStringExtra(EXTRA_INFO);
        if (!TextUtils.isEmpty(info)) {
            request.append('\n').append(info);
        }
        final String requestText = (TextUtils.isEmpty(subject) ? "" : subject + "\n") + request;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        final EditText message = new EditText(this);
        message.setHint("Опишите проблему");
        message.setMinLines(3);
        layout.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText("Отправить");
        send.setOnClickListener(v -> {
            sentRequests.add(requestText + "\n\n" + message.getText());
            finish();
        });
        layout.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView details = new TextView(this);
        details.setText(request.toString());
        details.setTextIsSelectable(true);
        layout.addView(details, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
    }
}
