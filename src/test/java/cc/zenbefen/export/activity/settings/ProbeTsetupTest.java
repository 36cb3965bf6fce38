package cc.zenbefen.export.activity.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTsetupTest {
    @Test
    public void probe() throws Exception {
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data.json")))).getAsJsonObject();
        com.google.gson.JsonObject p = data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("profile").getAsJsonArray("dashBoards").get(0).getAsJsonObject();
        for (com.google.gson.JsonElement w : p.getAsJsonArray("widgets")) {
            if (w.getAsJsonObject().get("id").getAsInt() == 30 || w.getAsJsonObject().get("id").getAsInt() == 31) System.out.println("PROBEJSON " + w);
        }
        com.zenbefen.android.model.Project project = com.zenbefen.android.util.GsonFactory.getGson().fromJson(p, com.zenbefen.android.model.Project.class);
        System.out.println("PROBE30 " + project.getWidget(30) + " " + project.getWidget(31) + " " + project.getWidgets().size());
    }
}
