/*
 * Part of the stand-in for the app's backend server (which can't be had): start-up calls
 * (release info, bootstrap info) and the files it serves (KML, uploaded media, map tiles).
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.imageio.ImageIO;

final class StartApi {
    private final Backend b;
    private byte[] tile;

    StartApi(Backend b) {
        this.b = b;
    }

    void routes(Router r) {
        r.get("ws/v1/releases/{project}/{deviceType}", this::release);
        r.get("ws/bootstrap/info", this::bootstrap);
        r.get("files/kml/{name}", this::kml);
        r.get("files/media/{name}", this::media);
        r.post("ws/media/upload", this::upload);
        r.get("tiles/{z}/{x}/{y}", this::tile);
    }

    /** The release the server offers for project/deviceType; the app compares version with its versionCode. */
    private Reply release(Req r) {
        for (State.Release rel : b.state.releases) {
            if (rel.project.equals(r.p("project")) && rel.deviceType.equalsIgnoreCase(r.p("deviceType"))) {
                return Reply.ok("ok", "version", rel.version, "url", rel.url);
            }
        }
        return Reply.of(404, 404, "No release information");
    }

    /** updatedOn follows the KML files, so the app downloads them again whenever they change. */
    private Reply bootstrap(Req r) throws IOException {
        Path sector = b.seed.resolve("kml/sector.kml");
        Path boundary = b.seed.resolve("kml/boundary.kml");
        if (!Files.isRegularFile(sector) || !Files.isRegularFile(boundary)) {
            return Reply.of(200, 1, "Bootstrap unavailable");
        }
        long changed = Math.max(Files.getLastModifiedTime(sector).toMillis(), Files.getLastModifiedTime(boundary).toMillis());
        return Reply.ok("ok", "data", Json.obj(
                "updatedOn", Geo.fmt(changed, "yyyy-MM-dd'T'HH:mm:ss"),
                "sectorKMLUrl", b.url("files/kml/sector.kml"),
                "boundaryKMLUrl", b.url("files/kml/boundary.kml")));
    }

    private Reply kml(Req r) throws IOException {
        String name = r.p("name");
        Path p = b.seed.resolve("kml").resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+\\.kml") || !Files.isRegularFile(p)) {
            return Reply.of(404, 404, "No such file: " + name);
        }
        return Reply.bytes(200, State.contentType(name), Files.readAllBytes(p));
    }

    /** Stores the multipart part "file"; msg is the URL it is served back at (original extension kept). */
    private Reply upload(Req r) {
        Req.Part f = r.files.get("file");
        if (f == null || f.data.length == 0) return Reply.reg(200, 400, "file is required");
        String original = f.filename == null ? "" : f.filename.substring(Math.max(f.filename.lastIndexOf('/'), f.filename.lastIndexOf('\\')) + 1);
        String safe = original.replaceAll("[^A-Za-z0-9._-]", "_");
        if (safe.isEmpty()) safe = "file";
        String name = System.currentTimeMillis() + "_" + safe;
        for (int i = 2; b.state.media.containsKey(name); i++) name = System.currentTimeMillis() + "_" + i + "_" + safe;
        State.Media m = new State.Media();
        m.name = name;
        m.originalName = original;
        String type = f.contentType == null ? "" : f.contentType.toLowerCase();
        m.contentType = type.isEmpty() || type.startsWith("multipart/") || type.endsWith("*") || type.equals("application/octet-stream")
                ? State.contentType(name) : f.contentType;
        m.data = f.data;
        m.createdOn = System.currentTimeMillis();
        String userId = b.state.tokens.get(r.header("ACCESS_TOKEN"));
        State.User u = userId == null ? null : b.state.userById(userId);
        m.uploadedBy = u == null ? "" : u.number;
        b.state.media.put(name, m);
        String url = b.url("files/media/" + name);
        return Reply.reg(200, 0, url);
    }

    /** Uploaded (and seed) media, with byte ranges for the video player. */
    private Reply media(Req r) {
        State.Media m = b.state.media.get(r.p("name"));
        if (m == null) return Reply.of(404, 404, "No such file: " + r.p("name"));
        String range = r.header("Range");
        int total = m.data.length;
        if (range.startsWith("bytes=") && total > 0) {
            String[] se = range.substring(6).split(",")[0].trim().split("-", -1);
            try {
                int start;
                int end;
                if (se[0].isEmpty()) { // suffix range: the last N bytes
                    start = Math.max(0, total - Integer.parseInt(se[1]));
                    end = total - 1;
                } else {
                    start = Integer.parseInt(se[0]);
                    end = se[1].isEmpty() ? total - 1 : Math.min(total - 1, Integer.parseInt(se[1]));
                }
                if (start >= total || start > end) {
                    return Reply.bytes(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + total);
                }
                return Reply.bytes(206, m.contentType, Arrays.copyOfRange(m.data, start, end + 1))
                        .header("Content-Range", "bytes " + start + "-" + end + "/" + total)
                        .header("Accept-Ranges", "bytes");
            } catch (NumberFormatException e) {
                // an unreadable range: send the whole file
            }
        }
        return Reply.bytes(200, m.contentType, m.data).header("Accept-Ranges", "bytes");
    }

    /** Map tiles: a plain sea-coloured placeholder for every z/x/y.png. */
    private Reply tile(Req r) throws IOException {
        if (!r.p("z").matches("\\d+") || !r.p("x").matches("\\d+") || !r.p("y").matches("\\d+\\.png")) {
            return Reply.of(404, 404, "No such tile");
        }
        if (tile == null) {
            BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(170, 211, 223));
            g.fillRect(0, 0, 256, 256);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            tile = out.toByteArray();
        }
        return Reply.bytes(200, "image/png", tile);
    }
}
