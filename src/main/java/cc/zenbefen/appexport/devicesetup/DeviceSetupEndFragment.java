/*
 * Shows the last screen of device setup for one device, found by a project id and a device id. The
 * ids come from the fragment arguments, are saved on recreation, and are read back when the view
 * is built. The fragment then looks up the device through the user's project and fills in its icon
 * or product logo and a title that names it. After that it applies the provisioning theme. Any
 * pending logo download is cancelled when the view is destroyed.
 */
package cc.zenbefen.appexport.devicesetup;

import android.graphics.PorterDuff;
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
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.squareup.picasso.Picasso;

public class DeviceSetupEndFragment extends Fragment {

    private int projectId;
    private int deviceId;

    private ImageView logoView;
    private ImageView markView;
    private ThemedTextView titleView;
    private ThemedTextView messageView;

    /**
     * The keys written here must match the ones that onCreateView reads and onSaveInstanceState
     * writes; a missing key makes getInt return 0.
     */
    public static DeviceSetupEndFragment newInstance(int projectId, int deviceId) {
        DeviceSetupEndFragment fragment = new DeviceSetupEndFragment();
        Bundle args = new Bundle(2);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_device_setup_end, container, false);

        Bundle args;
        // Saved state wins over the arguments because it holds the values onSaveInstanceState
        // wrote last. With neither bundle, both ids keep their default of 0.
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            args = savedInstanceState;
        }

        if (args != null) {
            projectId = args.getInt("projectId");
            deviceId = args.getInt("deviceId");
        }

        // initViews must run first, since applyTheme themes the title, message and mark views that
        // initViews looks up.
        initViews(view);
        applyTheme(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops Picasso from delivering a logo into a view that is being torn down.
        if (logoView != null) {
            Picasso.with(getContext()).cancelRequest(logoView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("projectId", projectId);
        outState.putInt("deviceId", deviceId);
    }

    private void initViews(View view) {
        logoView = view.findViewById(R.id.image);
        markView = view.findViewById(R.id.mark);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);

        // If the project or the device cannot be found, the image and title keep what the layout
        // defines.
        Device device = getDevice();
        if (device != null) {
            String deviceName = device.getName();
            // A null or empty name falls back to the generic device prompt, so the title never
            // shows a blank name.
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = getString(R.string.prompt_device);
            }

            AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
            int iconColor = theme.parseColor(theme.provisioning.getIconColor());

            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(),
                    DeviceIcons.getDeviceIconRes(device, view.getContext())));
            // The same tinted icon is the final image when there is no product logo and the
            // placeholder while a logo loads.
            DrawableCompat.setTint(drawable, iconColor);
            if (TextUtils.isEmpty(device.getProductLogoUrl())) {
                logoView.setImageDrawable(drawable);
            } else {
                String server = ((BaseApplication) getActivity().getApplication()).getCurrentUser().server;
                // The logo value is added straight after the current user's server with no
                // separator, so it acts as a path on that host over HTTPS.
                String url = "https://" + server + device.getProductLogoUrl();

                Picasso.with(getContext())
                        .load(url)
                        .placeholder(drawable)
                        .into(logoView);
            }

            titleView.setText(getString(R.string.title_setup_device_end, deviceName));
        }
    }

    protected void applyTheme(View view) {
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        ProvisioningStyle style = theme.provisioning;

        view.setBackground(style.getBackgroundDrawable(theme));
        titleView.applyTheme(theme, theme.getTextStyle(style.getTitleTextStyle()));
        messageView.applyTheme(theme, theme.getTextStyle(style.getMessageTextStyle()));

        // SRC_ATOP keeps the mark's shape and paints it in the theme colour tagged "green".
        markView.setColorFilter(theme.getColorByTag("green"), PorterDuff.Mode.SRC_ATOP);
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

}
