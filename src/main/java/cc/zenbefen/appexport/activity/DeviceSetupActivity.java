/*
 * Walks a device through setup as numbered steps: intro at 0, one step per provisioning meta field
 * at 1..stepCount, review at stepCount+1, thanks at stepCount+2 and an exit choice at stepCount+3.
 * The integer step is the one cursor, and createStepFragment and updateStepUi both map it to a
 * fragment and to titles. nextStep saves the current field, advances step and pushes a fragment on
 * the back stack, while onBackPressed decrements step and pops. A sliding panel lists saved
 * templates for the device's product; choosing one copies its fields into the device and, from the
 * intro, jumps straight to review. The activity ends with one of its result codes for the caller.
 */
package cc.zenbefen.appexport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.AppPreferences;
import cc.zenbefen.appexport.devicesetup.DeviceSetupEndFragment;
import cc.zenbefen.appexport.devicesetup.DeviceSetupExitFragment;
import cc.zenbefen.appexport.devicesetup.DeviceSetupHost;
import cc.zenbefen.appexport.devicesetup.DeviceSetupReviewFragment;
import cc.zenbefen.appexport.devicesetup.DeviceSetupStartFragment;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.appexport.review.ReviewAdapter;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.MetaFieldHelper;
import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.activity.DeviceMetaFieldEditActivity;
import com.zenbefen.android.fragment.metafield.MetaFieldFragment;
import com.zenbefen.android.fragment.metafield.TextMetaFieldFragment;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.protocol.action.device.UpdateDeviceMetaFieldAction;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.metafields.MetaFieldAdapter;
import com.zenbefen.android.widget.dashboard.views.table.RowSpacingDecoration;
import com.zenbefen.android.widget.themed.ThemedButton;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

public class DeviceSetupActivity extends AbstractActivity implements DeviceSetupExitFragment.ExitListener, DeviceSetupHost,
        MetaFieldAdapter.OnMetaFieldClickListener {

    /**
     * Intent action that starts the flow on the review step; it is compared case-insensitively in
     * onCreate and createStepFragment.
     */
    public static final String SETUP_REVIEW_ACTION = "cc.zenbefen.appexport.SETUP_REVIEW";
    public static final String PROJECT_ID_EXTRA = "projectId";
    public static final String DEVICE_ID_EXTRA = "deviceId";

    public static final int DEVICE_EDIT_REQUEST = 100;

    /**
     * Result codes for the caller. The custom ones start above RESULT_FIRST_USER, which is 1, so
     * they cannot collide with RESULT_OK or RESULT_CANCELED.
     */
    public static final int BACK_RESULT = RESULT_CANCELED; //0
    public static final int ADD_MORE_RESULT = Activity.RESULT_FIRST_USER + 1; //2
    public static final int OPEN_RESULT = Activity.RESULT_FIRST_USER + 2; //3
    public static final int ERROR_RESULT = Activity.RESULT_FIRST_USER + 3; //4

    /**
     * These stay -1 unless read from the intent or saved state; getCurrentDevice returns null when
     * the id is not in the project.
     */
    private int projectId = -1;
    private int deviceId = -1;

    /**
     * step is the current position in the flow. stepCount is the number of field steps between
     * intro and review; it becomes zero in review mode or once a template is applied at the intro.
     */
    private int step = 0;
    private int stepCount = 0;

    private View stepsLayout;
    private ThemedTextView stepsCounter;
    private ProgressBar progressBar;
    private ThemedButton continueButton;
    private SlidingUpPanelLayout slidingPanel;

    private LinearLayout dragLayout;
    private ImageView dragHandle;

    /**
     * Saved templates for the device's product. When this is null or empty, the panel stays
     * disabled, the start fragment gets no template option and the intro button shows plain
     * continue.
     */
    private AppPreferences.MetaTemplate[] productTemplates;

    private boolean reviewMode = false;
    /**
     * Indexed by step - 1 for the field steps; it is filled only when the device is found in
     * onCreate.
     */
    private List<MetaField> metaFields = null;

    private Fragment currentFragment;
    /**
     * Set by onRecentRequested and cleared on every nextStep, so only the fragment that opened the
     * panel receives a chosen template's fields.
     */
    private MetaFieldsListener stepListener;

    /**
     * Carries no action, so onCreate leaves reviewMode off and begins at the intro step.
     */
    public static Intent createSetupIntent(Context context, int projectId, int deviceId) {
        Intent intent = new Intent(context, DeviceSetupActivity.class);
        intent.putExtra(PROJECT_ID_EXTRA, projectId);
        intent.putExtra(DEVICE_ID_EXTRA, deviceId);
        return intent;
    }

    /**
     * Adds the review action to the same extras, so onCreate sets reviewMode and starts at step 1.
     */
    public static Intent createReviewIntent(Context context, int projectId, int deviceId) {
        Intent intent = new Intent(context, DeviceSetupActivity.class);
        intent.setAction(SETUP_REVIEW_ACTION);
        intent.putExtra(PROJECT_ID_EXTRA, projectId);
        intent.putExtra(DEVICE_ID_EXTRA, deviceId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_device_setup);

        enableBackNavigation();

        // The toolbar arrow cancels the whole flow, unlike the system back button, which steps
        // back one page.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(BACK_RESULT);
                finish();
            }
        });

        Intent intent = getIntent();

        // Saved state takes precedence over intent extras, so after recreation the ids, step and
        // stepCount come from onSaveInstanceState. A fresh launch has no "step" extra, so step
        // becomes -1 and the first fragment is created below.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : intent.getExtras();

        stepsLayout = findViewById(R.id.layout_steps);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stepsLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline covers only the lower half of the strip, so its elevation shadow
                    // is drawn from that area.
                    outline.setRect(view.getLeft(), view.getHeight() / 2, view.getRight(), view.getHeight());
                }
            });
        }

        stepsCounter = stepsLayout.findViewById(R.id.steps_counter);
        progressBar = stepsLayout.findViewById(R.id.steps_progress);

        continueButton = findViewById(R.id.action_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.templates);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        // Adds a 16dp gap between template rows.
        recyclerView.addItemDecoration(new RowSpacingDecoration(DimensionUtils.dpToPxInt(16f, getBaseContext()), false));

        slidingPanel = findViewById(R.id.sliding_layout);
        slidingPanel.setShadowHeight(0);
        // Registering the list lets the panel tell list scrolling apart from dragging the panel
        // itself.
        slidingPanel.setScrollableView(recyclerView);

        dragLayout = findViewById(R.id.drag_layout);
        dragHandle = findViewById(R.id.drag);

        if (bundle != null) {
            projectId = bundle.getInt(PROJECT_ID_EXTRA);
            deviceId = bundle.getInt(DEVICE_ID_EXTRA);
            step = bundle.getInt("step", -1);
        }

        Device device = getCurrentDevice();
        if (device != null) {
            BaseApplication app = getZenbefenApp();
            MetaFieldHelper metaFieldHelper = app.getMetaFieldHelper();
            metaFields = metaFieldHelper.getProvisionMetaFields(device.getMetaFields());
            // One step per provisioning field. For example, 3 fields give field steps 1 to 3,
            // review 4, thanks 5 and exit 6.
            stepCount = metaFields.size();

            // The maximum is set before stepCount may be zeroed, so it always equals the number of
            // fields.
            progressBar.setMax(stepCount);

            reviewMode = SETUP_REVIEW_ACTION.equalsIgnoreCase(intent.getAction());
            if (reviewMode) {
                // With stepCount at 0, step 1 is the review, so the field steps are skipped.
                stepCount = 0;
            }
            if (savedInstanceState != null) {
                // Restores a stepCount that a template choice may have changed, so the saved step
                // still maps to the same fragment.
                stepCount = savedInstanceState.getInt("stepCount", stepCount);
            }

            // The server manager is cast to AppPreferences, which stores templates by product id.
            productTemplates = ((AppPreferences) app.serverManager).getMetaTemplates(device.getProductId());
            if (productTemplates != null && productTemplates.length > 0) {
                // Builds the logo address from the user's server host and the device's logo path.
                String productLogo =  "https://" + app.getCurrentUser().server + device.getProductLogoUrl();
                ReviewAdapter adapter = new ReviewAdapter(productLogo, new ReviewAdapter.MetaFieldsListener() {
                    @Override
                    public void onFieldsChanged(MetaField[] templateMetaFields) {
                        // A template chosen at the intro replaces the field steps, so the next
                        // step becomes the review. At later steps the current fragment is only
                        // refilled and the flow stays where it is.
                        if (step == 0) {
                            stepCount = 0;
                        }

                        Device device = getCurrentDevice();
                        if (device != null) {
                            // Copies the template's fields into the live device, so the review and
                            // later saves see them.
                            device.copy(templateMetaFields);
                        }

                        if (stepListener != null) {
                            stepListener.onMetaFieldsLoaded(templateMetaFields);
                        }

                        collapsePanel();

                        if (step == 0) {
                            // nextStep goes through runOnUiThread because it changes views and
                            // commits a fragment transaction.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nextStep();
                                }
                            });
                        }
                    }
                });

                adapter.setDevices(getBaseContext(), productTemplates);
                recyclerView.setAdapter(adapter);
            }

            if (step == -1) {
                // The first fragment is not added to the back stack, so pressing back on it leaves
                // the activity.
                step = reviewMode ? 1 : 0;

                Fragment fragment = createStepFragment(step, device);

                currentFragment = fragment;

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_fr, fragment)
                        .commit();
            } else {
                // After recreation the fragment manager has already restored the fragments, so the
                // visible one is looked up rather than created again.
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.layout_fr);
            }
            updateStepUi();
        } else {
            // The project or device no longer exists, so the flow ends with ERROR_RESULT.
            Toast.makeText(this, R.string.error_device_removed, Toast.LENGTH_LONG).show();
            setResult(ERROR_RESULT);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open template panel. In review mode step 1 has nothing before it,
        // so the flow is cancelled. From thanks or exit it finishes as RESULT_OK. Otherwise step
        // is decremented before the fragment back stack is popped, and currentFragment is then
        // read again.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (reviewMode && step == 1) {
            setResult(BACK_RESULT);
            finish();
        } else if (step >= stepCount + 2) {
            setResult(RESULT_OK);
            finish();
        } else {
            step--;
            updateStepUi();
            super.onBackPressed();
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.layout_fr);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PROJECT_ID_EXTRA, projectId);
        outState.putInt(DEVICE_ID_EXTRA, deviceId);
        outState.putInt("step", step);
        // stepCount is saved because it may differ from the field count after review mode or a
        // template choice.
        outState.putInt("stepCount", stepCount);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();

        ProvisioningStyle provisioningStyle = appTheme.provisioning;
        findViewById(R.id.layout_top).setBackground(provisioningStyle.getBackgroundDrawable(appTheme));

        stepsLayout.setBackgroundColor(appTheme.parseColor(appTheme.header.getBackgroundColor()));

        ProvisioningStyle.DeviceSetupScreenStyle screenStyle = provisioningStyle.getDeviceSetupScreenStyle();

        stepsCounter.applyTheme(appTheme, screenStyle.getStepTextStyle());

        ClipDrawable progressDrawable;
        GradientDrawable bgDrawable;

        final float progressRadius = DimensionUtils.dpToPx(getResources().getDimension(R.dimen.horizontal_progress_height), getBaseContext());
        bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(progressRadius);
        bgDrawable.setColor(appTheme.parseColor(screenStyle.getProgressBarBgColor(), screenStyle.getProgressBarBgAlpha()));
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(progressRadius);
        colorDrawable.setColor(appTheme.parseColor(screenStyle.getProgressBarProgressColor(), screenStyle.getProgressBarProgressAlpha()));
        // The ClipDrawable reveals the coloured fill from the start edge in proportion to
        // progress, over the rounded background.
        progressDrawable = new ClipDrawable(colorDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        progressBar.setIndeterminate(false);
        progressBar.setBackground(bgDrawable);
        progressBar.setProgressDrawable(progressDrawable);

        // Tints the drag handle of the template panel with the theme's colour and alpha.
        dragHandle.setColorFilter(appTheme.parseColor(screenStyle.getRecentDragColor(), screenStyle.getRecentDragAlpha()));

        GradientDrawable dragBackground = new GradientDrawable();
        dragBackground.setShape(GradientDrawable.RECTANGLE);
        dragBackground.setColor(appTheme.parseColor(screenStyle.getRecentLayoutBg(), screenStyle.getRecentLayoutAlpha()));
        dragBackground.setCornerRadius(DimensionUtils.dpToPx(screenStyle.getRecentLayoutCornersRadius(), getBaseContext()));
        dragLayout.setBackground(dragBackground);
    }

    @Override
    public void onItemClick(int position) {
        Device device = getCurrentDevice();
        if (device == null) {
            return;
        }

        MetaField metaField = device.getMetaField(position);
        if (metaField == null) {
            return;
        }

        startActivityForResult(
                DeviceMetaFieldEditActivity.createIntent(getBaseContext(), projectId, deviceId, metaField.getId()),
                DEVICE_EDIT_REQUEST);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed edit while the review fragment is showing is passed on; edits returned
        // at any other step are ignored here.
        if (requestCode == DEVICE_EDIT_REQUEST && resultCode == RESULT_OK && data != null
                && currentFragment instanceof DeviceSetupReviewFragment) {
            int id = data.getIntExtra("metaFieldId", -1);
            Device device = getCurrentDevice();
            if (device != null) {
                MetaField metaField = device.getMetaField(id);
                if (metaField != null) {
                    ((DeviceSetupReviewFragment) currentFragment).addMetaField(metaField);
                }
            }
        }
    }

    /**
     * Exit step choice. Opening the device returns OPEN_RESULT with the device id and, if the
     * device still exists, its product id. Otherwise the result is ADD_MORE_RESULT.
     */
    @Override
    public void onAddDevice(boolean openDevice) {
        if (openDevice) {
            Intent intent = new Intent();
            intent.putExtra(DEVICE_ID_EXTRA, deviceId);
            Device device = getCurrentDevice();
            if (device != null) {
                intent.putExtra("deviceProductId", device.getProductId());
            }
            setResult(OPEN_RESULT, intent);
        } else {
            setResult(ADD_MORE_RESULT);
        }
        finish();
    }

    private Fragment createStepFragment(int step, Device device) {
        if (step == 0) {
            // The start fragment offers templates only outside review mode and only when templates
            // exist.
            boolean reviewStep = !SETUP_REVIEW_ACTION.equalsIgnoreCase(getIntent().getAction());
            return DeviceSetupStartFragment.newInstance(projectId, deviceId, reviewStep && productTemplates != null && productTemplates.length > 0);
        } else if (step == stepCount + 1) {
            return DeviceSetupReviewFragment.newInstance(projectId, deviceId, productTemplates != null && productTemplates.length > 0);
        } else if (step == stepCount + 2) {
            return DeviceSetupEndFragment.newInstance(projectId, deviceId);
        } else if (step == stepCount + 3) {
            return new DeviceSetupExitFragment();
        } else {
            // Any other step is a field step; for example, step 2 shows metaFields.get(1).
            return getZenbefenApp().getMetaFieldHelper().createFragment(projectId, device, metaFields.get(step - 1));
        }
    }

    /**
     * Looks up the device in the shared user profile on every call, so a device removed during
     * setup shows up here as null.
     */
    protected Device getCurrentDevice() {
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null && project.containsDevice(deviceId)) {
            return project.getDevice(deviceId);
        }
        return null;
    }

    /**
     * Sends the new value as an update action and mirrors it in the local device, so the review
     * and the template save use it.
     */
    private void saveMetaField(MetaField metaField) {
        //update current value
        sendAction(new UpdateDeviceMetaFieldAction(deviceId, metaField));
        Device device = getCurrentDevice();
        if (device != null) {
            device.updateMetaField(metaField);
        }
    }

    private void updateStepUi() {
        AppTheme appTheme = getAppTheme();
        float elevation = getAppTheme().getShadowStyle(appTheme.header.getShadow()).getElevation(getBaseContext());

        // Field steps show the counter strip and move the header shadow from the toolbar to the
        // strip. The progress bar's maximum is the field count.
        if (step > 0 && step <= stepCount) {
            stepsLayout.setVisibility(View.VISIBLE);

            ViewCompat.setElevation(stepsLayout, elevation);
            ViewCompat.setElevation(toolbar, 0);

            stepsCounter.setText(getString(R.string.prompt_setup_device_steps, step, stepCount));
            progressBar.setProgress(step);

            continueButton.setText(R.string.action_next);
            setTitle(R.string.title_device_info);
        } else {
            // Every other step hides the strip, moves the shadow back to the toolbar and picks the
            // title and button text by step position.
            stepsLayout.setVisibility(View.GONE);

            ViewCompat.setElevation(stepsLayout, 0);
            ViewCompat.setElevation(toolbar, elevation);

            if (step == stepCount + 1) {
                setTitle(R.string.title_review);
                continueButton.setText(R.string.action_done);
            } else if (step == stepCount + 2) {
                continueButton.setText(R.string.action_ok_great);
                setTitle(R.string.title_thanks);
            } else if (step == stepCount + 3) {
                continueButton.setText(R.string.action_finish_exit);
                setTitle(R.string.title_setup_device_next);
            } else {
                // The intro button asks to set up a new device only when templates exist to choose
                // from.
                if (productTemplates != null && productTemplates.length > 0) {
                    continueButton.setText(R.string.action_setup_new);
                } else {
                    continueButton.setText(R.string.action_continue);
                }
                setTitle(R.string.title_setup_device);
            }
        }
    }

    private void collapsePanel() {
        if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public void nextStep() {
        // On the exit step, continue finishes the flow as RESULT_OK.
        if (step == stepCount + 3) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        Device device = getCurrentDevice();
        if (device == null) {
            Toast.makeText(this, R.string.error_device_removed, Toast.LENGTH_LONG).show();
            setResult(ERROR_RESULT);
            finish();
            return;
        }

        // Leaving the thanks step saves the device's provisioning fields as a template under its
        // name and product id, so later setups of that product can offer it.
        if (step == stepCount + 2) {
            BaseApplication app = getZenbefenApp();
            MetaFieldHelper metaFieldHelper = app.getMetaFieldHelper();
            AppPreferences appPreferences = (AppPreferences) app.serverManager;
            List<MetaField> list = metaFieldHelper.getProvisionMetaFields(device.getMetaFields());
            MetaField[] fields = list.toArray(new MetaField[]{});
            appPreferences.saveMetaTemplate(device.getProductId(),
                    new AppPreferences.MetaTemplate(device.getName(), fields));
        }

        stepListener = null;

        collapsePanel();

        // step still holds the old value here. The panel can be dragged only when leaving the
        // intro or the review, and only when templates exist.
        slidingPanel.setEnabled(productTemplates != null
                && productTemplates.length > 0
                && (step == 0 || step == stepCount + 1));

        // The field being left is saved before moving on, and the keyboard is hidden if its text
        // input still has focus.
        if (currentFragment instanceof MetaFieldFragment) {
            MetaField field = ((MetaFieldFragment) currentFragment).getMetaField();
            if (field != null) {
                saveMetaField(field);
            }

            //hiding keyboard
            if (currentFragment instanceof TextMetaFieldFragment) {
                EditText textInput = ((TextMetaFieldFragment) currentFragment).getTextInput();
                if (textInput != null && textInput.isFocused()) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (manager != null && manager.isAcceptingText()){
                        manager.hideSoftInputFromWindow(textInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }


        // step is incremented before the fragment is built. The tag and back stack name use the
        // new number, and the back stack entry lets onBackPressed return to the previous step.
        Fragment fragment = createStepFragment(++step, device);

        currentFragment = fragment;

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_fr, fragment, String.valueOf(step))
                .addToBackStack(String.valueOf(step))
                .commit();

        updateStepUi();
    }

    @Override
    public void onRecentRequested(MetaFieldsListener listener) {
        slidingPanel.setEnabled(true);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        stepListener = listener;
    }

}
