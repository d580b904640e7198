// Stand-in for the app's cameras (devices, which can't be had): a command-line program that plays a
// camera's part against the stand-in server (stubs/server).
package camera;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Registers a camera for an account under a setup key, as a real camera does once it has read the
 * app's setup QR code. The QR text is {@code false:<user id>:<name>:<setup key>|<network fields>}
 * (qrData + setupKey + qrData2 of the setup screens); the setup key is {@code <user id>-<4 hex>}.
 * The camera posts {@code key, serial, model, name} to {@code /vms/mobile/setup}; from then on the
 * app's setupstate poll for that key answers FINISHED and streamlist lists the camera.
 * <pre>
 *   camera register --qr 'false:12:Nursery:12-3f9a||x|x|0|x|x|x|x' [--serial S] [--model INV400]
 *   camera register --key 12-3f9a --name Nursery [--serial S] [--model INV400]
 *   camera register --qr-image screen.png [--serial S] [--model INV400]
 * </pre>
 * With {@code --qr-image} it reads the code from a picture of the app's screen, as its lens does (zxing).
 * Sends what a camera sends (events, readings, snapshots …) as a record of a kind, with its fields;
 * a value {@code @PATH} sends that file, which the server keeps and names by URL in that field
 * (printed after the record's id):
 * <pre>
 *   camera send --serial S --kind event --type cry --time 1700000000000 --image @snap.jpg
 * </pre>
 * Options for every command: {@code --server https://camera-cloud.example} (the default).
 */
public final class CameraStandIn {

    public static final String DEFAULT_SERVER = "https://camera-cloud.example";
    public static final String DEFAULT_MODEL = "INV400";

    private CameraStandIn() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0 || !(args[0].equals("register") || args[0].equals("send"))) {
            System.err.println("usage: register (--qr TEXT | --qr-image PNG | --key KEY --name NAME) [--serial S] [--model M] [--server URL]\n"
                    + "       send --serial S --kind KIND [--FIELD VALUE | --FIELD @FILE ...] [--server URL]");
            System.exit(2);
        }
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (!args[i].startsWith("--")) {
                System.err.println("not an option: " + args[i]);
                System.exit(2);
            }
            options.put(args[i].substring(2), args[i + 1]);
        }
        if (args[0].equals("send")) {
            String server = options.getOrDefault("server", DEFAULT_SERVER);
            options.remove("server");
            Map<String, String> fields = new LinkedHashMap<>();
            for (Map.Entry<String, String> option : options.entrySet()) {
                if (option.getValue().startsWith("@")) {
                    java.nio.file.Path file = java.nio.file.Path.of(option.getValue().substring(1));
                    fields.put(option.getKey(), file.getFileName().toString());
                    fields.put(option.getKey() + ".data", java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(file)));
                } else {
                    fields.put(option.getKey(), option.getValue());
                }
            }
            // The record's id, then the address the server serves each sent file at.
            System.out.println(String.join("\n", post(server + "/vms/mobile/camera", form(fields))));
            return;
        }
        String key = options.get("key");
        String name = options.get("name");
        if (options.containsKey("qr-image")) {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.File(options.get("qr-image")));
            options.put("qr", readQr(image.getWidth(), image.getHeight(),
                    image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())));
        }
        if (options.containsKey("qr")) {
            String[] qr = parseQr(options.get("qr"));
            key = qr[1];
            name = name != null ? name : qr[0];
        }
        if (key == null || name == null) {
            System.err.println("a setup key and a name are needed (--qr, or --key and --name)");
            System.exit(2);
        }
        String serial = options.getOrDefault("serial", newSerial());
        String answer = register(options.getOrDefault("server", DEFAULT_SERVER), key, serial,
                options.getOrDefault("model", DEFAULT_MODEL), name);
        System.out.println(serial + " " + answer);
        if (!answer.equals("FINISHED")) {
            System.exit(1);
        }
    }

    /** The QR text's camera name (URL-decoded) and setup key: {name, key}. */
    public static String[] parseQr(String text) {
        Matcher matcher = Pattern.compile("^[^:]*:[^:]*:([^:]*):([^|]*)\\|").matcher(text);
        if (!matcher.find()) {
            throw new IllegalArgumentException("not a setup QR text: " + text);
        }
        return new String[]{URLDecoder.decode(matcher.group(1).replace("+", "%2B"), StandardCharsets.UTF_8),
                matcher.group(2)};
    }

    /**
     * The text of the QR code in a picture (ARGB pixels, row after row), as the camera's lens reads it:
     * first as the code alone (the app's QR image), else searched for in the picture (a screenshot).
     */
    public static String readQr(int width, int height, int[] pixels) throws IOException {
        BinaryBitmap picture = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(picture, Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (ReaderException pure) {
            try {
                return new QRCodeReader().decode(picture).getText();
            } catch (ReaderException e) {
                throw new IOException("no QR code in the picture", e);
            }
        }
    }

    /** A serial shaped like a camera's: 12 upper-case hex digits. */
    public static String newSerial() {
        StringBuilder serial = new StringBuilder();
        java.util.Random random = new java.security.SecureRandom();
        for (int i = 0; i < 12; i++) {
            serial.append("0123456789ABCDEF".charAt(random.nextInt(16)));
        }
        return serial.toString();
    }

    /**
     * Posts the camera's registration; returns the server's state for the key: FINISHED, or why
     * not (NO_CAM_ENTITY: no such account; ALREADY_EXIST; OTHER_ACCOUNT).
     */
    public static String register(String server, String key, String serial, String model, String name) throws IOException {
        return post(server + "/vms/mobile/setup", "key=" + enc(key) + "&serial=" + enc(serial) + "&model=" + enc(model) + "&name=" + enc(name)).get(0);
    }

    /**
     * Posts a record (serial, kind and its fields; NAME.data fields carry a file's bytes in Base64, its
     * name in NAME) to /vms/mobile/camera; returns the record's id on the server.
     */
    public static String send(String server, Map<String, String> fields) throws IOException {
        return post(server + "/vms/mobile/camera", form(fields)).get(0);
    }

    private static String form(Map<String, String> fields) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(enc(field.getKey())).append('=').append(enc(field.getValue()));
        }
        return body.toString();
    }

    /** Posts a form and returns the texts of the reply's return element and of the value elements after it. */
    private static List<String> post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        String reply;
        try (InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            reply = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (code != 200) {
            throw new IOException("HTTP " + code + ": " + reply);
        }
        Matcher matcher = Pattern.compile("<return>([^<]*)</return>").matcher(reply);
        if (!matcher.find()) {
            throw new IOException("unexpected reply: " + reply);
        }
        List<String> texts = new ArrayList<>(List.of(matcher.group(1)));
        for (Matcher value = Pattern.compile("<value>([^<]*)</value>").matcher(reply); value.find(); ) {
            texts.add(value.group(1));
        }
        return texts;
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
