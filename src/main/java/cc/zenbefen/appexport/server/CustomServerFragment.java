/*
 * Shows a themed bottom sheet where the user chooses the default server or a custom host and port.
 * The view is set up from the app's ServerHolder when it is created. The switch turns the two
 * fields on or off, and typing a QA or export host sets the port to 443. Closing the sheet saves
 * the choice to the server manager and the current user, sends a DISCONNECT intent to
 * CommunicationService, and dismisses the sheet.
 */
package cc.zenbefen.appexport.server;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.FragmentActivity;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.CommunicationService;
import com.zenbefen.android.fragment.ThemedBottomSheetFragment;
import com.zenbefen.android.model.ServerHolder;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeUtils;
import com.zenbefen.android.util.HostNames;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.themed.AutoCompleteThemedEditText;
import com.zenbefen.android.widget.themed.ThemedEditText;
import com.zenbefen.android.widget.themed.ThemedToolbar;
import com.zenbefen.android.widget.themed.switcher.SwitchButton;
import com.zenbefen.android.widget.themed.switcher.SwitchTextLayout;

public class CustomServerFragment extends ThemedBottomSheetFragment implements SwitchButton.OnCheckedChangeListener {

    /**
     * Settings are saved only through the toolbar close button; dismissing the sheet any other way
     * leaves the server unchanged.
     */
    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveServerSettings();
        }
    };
    private ServerHolder serverHolder;
    private AutoCompleteThemedEditText hostEdit;
    private ThemedEditText portEdit;
    private SwitchTextLayout modeSwitch;
    private ThemedToolbar toolbar;

    @Override
    protected View createView(LayoutInflater inflater) {
        BaseApplication app = (BaseApplication) getActivity().getApplication();
        // Read once when the view is built and used only to fill the fields; it is cleared in
        // onDestroyView.
        serverHolder = app.serverManager.getServerHolder();

        View view = inflater.inflate(R.layout.fr_custom_server, null);

        hostEdit = (AutoCompleteThemedEditText) view.findViewById(R.id.edit_host);
        portEdit = (ThemedEditText) view.findViewById(R.id.edit_port);
        modeSwitch = (SwitchTextLayout) view.findViewById(R.id.switch_text_layout);
        toolbar = (ThemedToolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_server_settings);
        toolbar.inflateMenu(R.menu.custom_server);
        ActionMenuItemView closeBtn = (ActionMenuItemView) view.findViewById(R.id.action_close);
        closeBtn.setOnClickListener(closeListener);

        modeSwitch.setPromptLeft(R.string.mode_server_zenbefen);
        modeSwitch.setPromptRight(R.string.mode_server_custom);
        modeSwitch.setOnCheckedChangeListener(this);

        // The default host shows the switch off. Any other host shows custom mode with the port
        // filled in; the host text is filled only when it is not a Zenbefen cloud host.
        if (TextUtils.equals(serverHolder.host, getString(R.string.server_host))) {
            modeSwitch.setChecked(false);
        } else {
            modeSwitch.setChecked(true);
            String host = serverHolder.host;
            if (!HostNames.isCloudServer(serverHolder.host)) {
                hostEdit.setText(host);
                if (!TextUtils.isEmpty(host)) {
                    hostEdit.setSelection(host.length());
                }
            }
            // The port is shown for any non-default host, even a cloud host whose name is left out
            // of the host field.
            portEdit.setText(String.valueOf(serverHolder.port));
        }

        hostEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String host = editable.toString();
                // Only QA and export host names change the port, to 443; other hosts keep whatever
                // port is already entered.
                if (HostNames.isQaServer(host) || HostNames.isExportServer(host)) {
                    portEdit.setText(String.valueOf(443));
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        serverHolder = null;
    }

    @Override
    protected void styleView(View view, AppTheme appTheme) {
        toolbar.onThemeChanged(appTheme);
        ActionMenuItemView closeBtn = (ActionMenuItemView) view.findViewById(R.id.action_close);
        ThemeUtils.applyThemeToView(closeBtn, appTheme);

        SwitchTextLayout switcher = (SwitchTextLayout) view.findViewById(R.id.switch_text_layout);
        switcher.onThemeChanged(appTheme);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_server);
        // The server image is tinted with the dark color on a light theme and the light color on a
        // dark one, so it contrasts with the background.
        imageView.setColorFilter(appTheme.isLight() ? appTheme.getDarkColor() : appTheme.getLightColor(), PorterDuff.Mode.SRC_IN);
        view.setBackground(appTheme.login.getBackgroundDrawable(appTheme));
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean checked) {
        // Checked means the custom server is selected, so both fields are editable only then.
        boolean isCustomServer = checked;

        setEditEnabled(hostEdit, isCustomServer, InputType.TYPE_CLASS_TEXT);
        setEditEnabled(portEdit, isCustomServer, InputType.TYPE_CLASS_NUMBER);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isCustomServer) {
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(hostEdit, 0);
            }
            // An empty host puts in the default custom port 9443, while an existing host keeps its
            // port.
            if (TextUtils.isEmpty(hostEdit.getText().toString())) {
                portEdit.setText(String.valueOf(9443));
            }
        } else if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(hostEdit.getWindowToken(), 0);
        }
    }

    private void setEditEnabled(EditText edit, boolean enabled, int editType) {
        if (enabled) {
            edit.setInputType(editType);
            edit.setAlpha(1.00f);
        } else {
            // TYPE_NULL stops keyboard input, and the 0.2 alpha dims the field to show it is
            // disabled.
            edit.setInputType(InputType.TYPE_NULL);
            edit.setAlpha(0.2f);
        }
        edit.setEnabled(enabled);
        edit.setFocusableInTouchMode(enabled);
        edit.setFocusable(enabled);
    }

    private void saveServerSettings() {
        FragmentActivity activity = getActivity();

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(hostEdit.getWindowToken(), 0);
        }
        // The keyboard is hidden twice, once now and once by window mode, so it stays closed while
        // the sheet is dismissed.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        BaseApplication application = (BaseApplication) activity.getApplication();

        User user = application.getCurrentUser();
        if (modeSwitch.isChecked()) {
            String host = hostEdit.getText().toString().trim();
            // 9443 is passed as the fallback when the port text is empty or not a number. An entry
            // of "8080" gives 8080.
            int port = NumberParser.parseInt(portEdit.getText().toString().trim(), 9443);

            // Custom servers go through saveServer with false, while the default branch uses
            // setServer with the host and port from resources.
            application.serverManager.saveServer(false, host, port);

            user.server = host;
            user.port = port;
        } else {
            Resources resources = getResources();
            String host = resources.getString(R.string.server_host);
            int port = resources.getInteger(R.integer.server_port);

            application.serverManager.setServer(host, port);

            user.server = host;
            user.port = port;
        }
        // The geo server is cleared in both modes, so it does not stay attached to the user after
        // the server changes.
        user.geoServer = null;

        // The disconnect drops the connection to the previous server. dismissAllowingStateLoss
        // lets the sheet close even after the activity has saved its state.
        application.startService(new Intent("com.zenbefen.android.service.DISCONNECT",
                null, application, CommunicationService.class));
        dismissAllowingStateLoss();
    }

}
