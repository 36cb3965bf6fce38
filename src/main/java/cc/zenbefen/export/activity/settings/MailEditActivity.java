/*
 * Edits a mail widget's recipient address through a single email-typed text field. onWidgetLoaded
 * fills the field and remembers the starting value. applyChanges checks the field with Apache
 * Commons EmailValidator, stores a valid address, and clears the recipient with a toast when an
 * edited value fails the check.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.validator.routines.EmailValidator;

import cc.zenbefen.export.R;

import com.zenbefen.android.activity.AbstractEditWidgetActivity;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.notifications.Mail;
import com.zenbefen.android.widget.themed.ThemedEditText;

/**
 * The mail edit activity.
 *
 */
public final class MailEditActivity extends AbstractEditWidgetActivity {

    private ThemedEditText editText;

    /**
     * The recipient as it was when loaded, with null turned into "" so that an untouched empty
     * field compares equal in applyChanges.
     */
    private String emailTo;
    private Mail mail;

    @Override
    protected void initScrollView() {
        super.initScrollView();

        TextView title = findViewById(R.id.title_edit);
        title.setText(R.string.title_mail_to);

        editText = findViewById(R.id.edit);
        editText.setHint(R.string.hint_mail_edit);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_export_edit_mail;
    }

    @Override
    protected void onWidgetLoaded(Widget typedEditWidget) {
        super.onWidgetLoaded(typedEditWidget);

        this.mail = (Mail) typedEditWidget;
        this.emailTo = mail.getTo();
        if (this.emailTo == null) {
            this.emailTo = "";
        }
        this.editText.setText(emailTo);
    }

    @Override
    protected void applyChanges() {
        String email = editText.getText().toString();
        boolean validate = EmailValidator.getInstance().isValid(email);
        if (validate) {
            this.mail.setTo(email);
        } else if (!TextUtils.equals(this.emailTo, email)) {
            // an invalid address is rejected unless it is still the initial value
            Toast.makeText(this, R.string.error_email_validation_failed, Toast.LENGTH_LONG).show();
            mail.setTo(null);
        }
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.EMAIL;
    }

    /**
     * Only the widget id and energy (as "projId") are put into the intent.
     */
    public static Intent createIntent(Context context, int energy, Mail mail) {
        Intent intent = new Intent(context, MailEditActivity.class);
        intent.putExtra("projId", energy);
        intent.putExtra("id", mail.getId());
        return intent;
    }

}
