/*
 * Shows the first step of device setup for one device, found by a project id and a device id, plus
 * a flag that says whether templates are on. With templates on, the title and message change to
 * the recent-setup texts, and a recent button with its icon appears that asks the hosting activity
 * for recent meta fields. With templates off, the title names the device. Either way the device's
 * tinted icon or product logo is shown. The ids and the flag are saved and restored on recreation.
 */
package cc.zenbefen.appexport.devicesetup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.IconView;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.squareup.picasso.Picasso;

public class DeviceSetupStartFragment extends Fragment implements DeviceSetupHost.MetaFieldsListener {

    private int projectId;
    private int deviceId;
    private boolean templatesOn;

    private ImageView imageView;
    private ThemedTextView titleView;
    private ThemedTextView messageView;
    private ThemedTextView recentButton;

    /**
     * The keys written here must match the ones that onCreateView reads and onSaveInstanceState
     * writes.
     */
    public static DeviceSetupStartFragment newInstance(int projectId, int deviceId, boolean anyTemplateActive) {
        DeviceSetupStartFragment fragment = new DeviceSetupStartFragment();
        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putBoolean("templatesOn", anyTemplateActive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_device_setup_start, container, false);

        Bundle args;
        // Saved state wins over the arguments. With neither bundle, the ids stay 0 and templates
        // stay off.
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            args = savedInstanceState;
        }

        if (args != null) {
            projectId = args.getInt("projectId");
            deviceId = args.getInt("deviceId");
            templatesOn = args.getBoolean("templatesOn");
        }

        // initViews must run first, since applyTheme themes the title, message and button views it
        // looks up.
        initViews(view);
        applyTheme(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a pending logo download from landing in a destroyed view.
        if (imageView != null) {
            Picasso.with(getContext()).cancelRequest(imageView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
        outState.putBoolean("templatesOn", templatesOn);
    }

    private void initViews(View view) {
        imageView = view.findViewById(R.id.image);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        recentButton = view.findViewById(R.id.action_setup_recent);
        // The button's icon is looked up from the fragment root by the id icon, and it is shown
        // together with the button.
        IconView recentButtonIcon = view.findViewById(R.id.icon);

        if (templatesOn) {
            // These texts replace the layout's title and message. The device-name title below is
            // set only when templates are off, so it never overwrites them.
            titleView.setText(R.string.title_setup_device_start_recent);
            messageView.setText(R.string.prompt_setup_device_start_recent);
            recentButton.setVisibility(View.VISIBLE);
            recentButtonIcon.setVisibility(View.VISIBLE);
            recentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment passes itself as the listener, so the host can return the
                    // loaded fields through onMetaFieldsLoaded.
                    if (getActivity() instanceof DeviceSetupHost) {
                        ((DeviceSetupHost) getActivity()).onRecentRequested(DeviceSetupStartFragment.this);
                    }
                }
            });
        }

        // If the project or the device is missing, the image keeps its layout content, and so does
        // the title when templates are off.
        Device device = getDevice();
        if (device != null) {
            AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
            int iconColor = theme.parseColor(theme.provisioning.getIconColor());

            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(),
                    DeviceIcons.getDeviceIconRes(device, view.getContext())));
            // The tinted icon is the image when there is no product logo and the placeholder while
            // a logo loads.
            DrawableCompat.setTint(drawable, iconColor);
            if (TextUtils.isEmpty(device.getProductLogoUrl())) {
                imageView.setImageDrawable(drawable);
            } else {
                String server = ((BaseApplication) getActivity().getApplication()).getCurrentUser().server;
                // The logo value is added straight after the current user's server with no
                // separator, and is fetched over HTTPS.
                String url = "https://" + server + device.getProductLogoUrl();

                Picasso.with(getContext())
                        .load(url)
                        .placeholder(drawable)
                        .into(imageView);
            }

            if (!templatesOn) {
                String deviceName = device.getName();
                // A null name becomes an empty string rather than a generic prompt, and an empty
                // name is used as it is.
                if (deviceName == null) {
                    deviceName = "";
                }
                titleView.setText(getString(R.string.title_setup_device_start, deviceName));
            }
        }
    }

    protected void applyTheme(View view) {
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        ProvisioningStyle style = theme.provisioning;

        view.setBackground(style.getBackgroundDrawable(theme));
        titleView.applyTheme(theme, style.getTitleTextStyle());
        messageView.applyTheme(theme, style.getMessageTextStyle());

        // The recent button is themed even when it stays hidden.
        recentButton.applyTheme(theme, style.getAddDeviceButtonTextStyle());
    }

    protected Device getDevice() {
        Project project = getProject();
        if (project == null) {
            return null;
        }
        return project.getDevice(deviceId);
    }

    protected Project getProject() {
        return UserProfile.INSTANCE.getProjectById(projectId);
    }

    @Override
    public void onMetaFieldsLoaded(MetaField[] metaFields) {

    }
}
