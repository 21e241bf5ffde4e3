package homeassistant;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Home Assistant's local media source, added to a {@link HomeAssistantStub}: browsing
 * a folder of {@code mediaDir} ({@code /api/media_source/browse_media?media_content_id=...}) and the
 * files themselves ({@code /media/local/...}), both for a current access token only (else 401).
 */
public final class HaMediaStandIn {
    private static final String ROOT = "media-source://media_source/local/";

    private HaMediaStandIn() {}

    public static void register(HomeAssistantStub ha, File mediaDir) {
        ha.handle("/api/media_source/browse_media", (method, path, headers, body) -> {
            if (!ha.authorized(headers)) return HomeAssistantStub.Response.json(401, "{\"message\":\"Unauthorized\"}");
            String id = URLDecoder.decode(path.substring(path.indexOf("media_content_id=") + 17), StandardCharsets.UTF_8);
            String rel = id.startsWith(ROOT) ? id.substring(ROOT.length()) : ".";
            File dir = new File(mediaDir, rel).getCanonicalFile();
            if (!dir.getPath().startsWith(mediaDir.getCanonicalPath()) || !dir.isDirectory()) {
                return HomeAssistantStub.Response.json(404, "{\"message\":\"Unknown media\"}");
            }
            JSONArray children = new JSONArray();
            File[] files = dir.listFiles();
            Arrays.sort(files, Comparator.comparing(File::getName));
            for (File f : files) {
                String childPath = (rel.equals(".") ? "" : rel + "/") + f.getName();
                // Non-image files get class app; Home Assistant marks audio as music and video as
                // video.
                boolean image = Files.probeContentType(f.toPath()) != null && Files.probeContentType(f.toPath()).startsWith("image/");
                children.put(new JSONObject()
                        .put("title", f.getName())
                        .put("media_content_id", ROOT + childPath)
                        .put("media_class", f.isDirectory() ? "directory" : image ? "image" : "app")
                        .put("can_expand", f.isDirectory()));
            }
            return HomeAssistantStub.Response.json(200, new JSONObject().put("title", dir.getName())
                    .put("media_content_id", id).put("media_class", "directory").put("can_expand", true)
                    .put("children", children).toString());
        });
        ha.handle("/media/local/", (method, path, headers, body) -> {
            if (!ha.authorized(headers)) return HomeAssistantStub.Response.json(401, "{\"message\":\"Unauthorized\"}");
            File f = new File(mediaDir, URLDecoder.decode(path.substring("/media/local/".length()), StandardCharsets.UTF_8));
            if (!f.getCanonicalPath().startsWith(mediaDir.getCanonicalPath()) || !f.isFile()) {
                return HomeAssistantStub.Response.json(404, "{\"message\":\"Not found\"}");
            }
            // One char per byte: the stub writes image bodies back as ISO-8859-1
            return new HomeAssistantStub.Response(200, "image/*", new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
        });
    }
}
