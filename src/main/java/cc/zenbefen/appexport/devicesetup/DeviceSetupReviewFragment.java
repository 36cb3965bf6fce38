/*
 * Shows the review step of device setup: the device's icon or product logo, and a list of its meta
 * fields with the name field first. The project id, device id and templates flag come from the
 * arguments and are saved and restored on recreation. The device is bound when the view is created
 * and again on every resume. The list can also be replaced by meta fields that the hosting
 * activity loads through DeviceSetupHost, or changed one field at a time through addMetaField.
 * Picking a new icon updates the device, redraws it and dispatches an update action.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cc.zenbefen.appexport.mybrewbot2.R;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.fragment.picker.IconPickerDialog;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AbstractTextMetaField;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.metafields.MetaFieldAdapter;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DeviceSetupReviewFragment extends Fragment implements DeviceSetupHost.MetaFieldsListener,
        IconPickerDialog.OnIconSelectedListener {

    private int projectId;
    private int deviceId;
    /**
     * Decides whether the recent button is offered; it is set from the anyTemplateActive argument.
     */
    private boolean templatesOn;

    private ImageView imageView;
    private ThemedTextView recentButton;

    /**
     * Created in initViews, so it stays null until the view exists; addMetaField checks for that.
     */
    private MetaFieldAdapter metaFieldsAdapter;

    public static DeviceSetupReviewFragment newInstance(int projectId, int deviceId, boolean anyTemplateActive) {
        DeviceSetupReviewFragment fragment = new DeviceSetupReviewFragment();
        Bundle args = new Bundle(3);
        args.putInt("projectId", projectId);
        args.putInt("deviceId", deviceId);
        args.putBoolean("templatesOn", anyTemplateActive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_device_setup_review, container, false);

        Bundle args;
        // Saved state wins over the arguments. With neither bundle, the ids stay 0 and the flag
        // stays false.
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

        // initViews must come first, because applyTheme themes recentButton, which initViews looks
        // up.
        initViews(view);
        applyTheme(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a pending logo download from landing in a view that is being torn down.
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
        recentButton = view.findViewById(R.id.action_setup_recent);

        // Where the app allows it, the device's picture opens the icon picker, which reports back
        // to this fragment.
        if (((BaseApplication) getActivity().getApplication()).getServiceConfig().isDeviceIconChangeAllowed()) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Device device = getDevice();
                    if (device != null) {
                        IconPickerDialog.newInstance(device.getIconName(), "icon")
                                .show(getChildFragmentManager(), "icon");
                    }
                }
            });
        }

        // Without templates, the button keeps its layout visibility and gets no click handler.
        // When templates are on, the fragment passes itself to the host, so the loaded fields come
        // back through onMetaFieldsLoaded.
        if (templatesOn) {
            recentButton.setVisibility(View.VISIBLE);
            recentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof DeviceSetupHost) {
                        ((DeviceSetupHost) getActivity()).onRecentRequested(DeviceSetupReviewFragment.this);
                    }
                }
            });
        }

        RecyclerView list = view.findViewById(R.id.list_metafields);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        list.setNestedScrollingEnabled(false);
        // Turning off change animations removes the cross-fade RecyclerView plays when an existing
        // item is reported as changed.
        RecyclerView.ItemAnimator itemAnimator = list.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Item clicks are passed on by position to the activity when it implements the same
        // listener; otherwise they are ignored.
        metaFieldsAdapter = new MetaFieldAdapter(new MetaFieldAdapter.OnMetaFieldClickListener() {
            @Override
            public void onItemClick(int position) {
                if (getActivity() instanceof MetaFieldAdapter.OnMetaFieldClickListener) {
                    ((MetaFieldAdapter.OnMetaFieldClickListener) getActivity()).onItemClick(position);
                }
            }
        });
        list.setAdapter(metaFieldsAdapter);
    }

    protected void applyTheme(View view) {
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        ProvisioningStyle style = theme.provisioning;

        view.setBackground(style.getBackgroundDrawable(theme));
        ThemedTextView textView = view.findViewById(R.id.message);
        textView.applyTheme(theme, style.getDeviceSetupScreenStyle().getMessageTextStyle());

        // The recent button gets the add-device button style even when it stays hidden.
        recentButton.applyTheme(theme, style.getAddDeviceButtonTextStyle());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Together with onResume, a new view is bound twice: once here and once on the resume that
        // follows. Each later resume picks up device changes made while the fragment was paused.
        Device device = getDevice();
        if (device != null) {
            bindDevice(device);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Device device = getDevice();
        if (device != null) {
            bindDevice(device);
        }
    }

    protected Device getDevice() {
        Project project = getProject();
        if (project == null) {
            return null;
        }
        return project.getDevice(deviceId);
    }

    /**
     * Rebuilds the image and the whole meta-field list from the device. Fields set earlier through
     * onMetaFieldsLoaded or addMetaField are replaced by the device's own fields.
     */
    private void bindDevice(Device device) {
        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        int iconColor = theme.parseColor(theme.provisioning.getIconColor());

        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(),
                DeviceIcons.getDeviceIconRes(device, getContext())));
        DrawableCompat.setTint(drawable, iconColor);
        if (TextUtils.isEmpty(device.getProductLogoUrl())) {
            imageView.setImageDrawable(drawable);
        } else {
            String server = ((BaseApplication) getActivity().getApplication()).getCurrentUser().server;
            String url = "https://" + server + device.getProductLogoUrl();

            Picasso.with(getContext())
                    .load(url)
                    .placeholder(drawable)
                    .into(imageView);
        }

        BaseApplication app = (BaseApplication) getActivity().getApplication();
        List<MetaField> items = app.getMetaFieldHelper().toMetaFieldList(device.getMetaFields());
        AbstractTextMetaField nameMetaField = device.getNameMetaField();
        if (nameMetaField != null) {
            // Index 0 puts the name field at the head of the list. Without a name field, the list
            // holds only the converted meta fields.
            items.add(0, nameMetaField);
        }
        metaFieldsAdapter.setItems(items);
    }

    protected Project getProject() {
        return UserProfile.INSTANCE.getProjectById(projectId);
    }

    @Override
    public void onMetaFieldsLoaded(MetaField[] metaFields) {
        BaseApplication app = (BaseApplication) getActivity().getApplication();
        // The list comes from the loaded fields, not from the device's own. Only the device's name
        // field is put on top, and only if the device can still be found.
        List<MetaField> items = app.getMetaFieldHelper().toMetaFieldList(metaFields);

        Device device = getDevice();
        if (device != null) {
            AbstractTextMetaField nameMetaField = device.getNameMetaField();
            if (nameMetaField != null) {
                items.add(0, nameMetaField);
            }
        }

        metaFieldsAdapter.setItems(items);
    }

    /**
     * The chosen icon is shown at once and sent to the server with the rest of the device.
     */
    @Override
    public void onIconSelected(String tag, String componentTag) {
        Device device = getDevice();
        if (device != null) {
            // The icon name is set first, so that both bindDevice and the dispatched action see
            // the new icon.
            device.setIconName(tag);
            bindDevice(device);
            AbstractActivity.dispatchAction(new UpdateDeviceAction(projectId, device), this);
        }
    }

    /**
     * Passes one field to the adapter's updateField. Before the view is created, the call is
     * dropped.
     */
    public void addMetaField(MetaField metaField) {
        if (metaFieldsAdapter != null) {
            metaFieldsAdapter.updateField(metaField);
        }
    }

}
