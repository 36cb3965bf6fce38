package cc.zenbefen.appexport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.zenbefen.appexport.App;
import cc.zenbefen.appexport.mybrewbot2.R;
import cc.zenbefen.export.widget.status.DeviceStatusAdapter;

import com.zenbefen.android.activity.AbstractActivity;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.themes.AppTheme;

/**
 * The project's devices with their online state, opened from the main screen's menu. The footer
 * sets up a new device as the menu's item does; a row opens that device's review.
 */
public final class DevicesActivity extends AbstractActivity implements DeviceStatusAdapter.DeviceStatusListener {

    private final DeviceStatusAdapter adapter = new DeviceStatusAdapter();
    private int projectId;

    public static Intent createIntent(Context context, int projectId) {
        Intent intent = new Intent(context, DevicesActivity.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_devices);
        enableBackNavigation();
        setTitle(R.string.title_devices);
        projectId = getIntent().getIntExtra("projectId", -1);

        adapter.setListener(this);
        adapter.setShowHeader(((App) getApplication()).isWifiProvisioningEnabled());
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * Read again on every return, so a device set up or reviewed from here shows as it is now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Project project = UserProfile.INSTANCE.getProjectById(projectId);
        if (project != null) {
            adapter.updateDevices(project, project.getDevices());
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        AppTheme appTheme = getAppTheme();
        findViewById(R.id.list).setBackgroundColor(appTheme.parseColor(appTheme.export.getProjectMenuStyle().getBackgroundColor()));
        adapter.setTheme(appTheme);
    }

    @Override
    public void onFooterClick() {
        startActivityForResult(getZenbefenApp().createWidgetIntent(projectId, -1), 1007);
    }

    @Override
    public void onItemClick(int deviceId) {
        startActivity(DeviceSetupActivity.createReviewIntent(this, projectId, deviceId));
    }
}
