// Stand-in server (test side): the Snap & Send upload (setSnapNSendUploadInfo, sent by ui/snap/SnapActivity).
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The arguments in the order SnapActivity.SnapUploadTask passes them: arg0 the phone's account,
 * arg1 description, arg2 category, arg3 salutation, arg4 name, arg5 mobile, arg6 email, arg7
 * address, arg8/arg9 device longitude/latitude, arg10 the photo (JPEG, Base64), arg11/arg12 the
 * photo's EXIF longitude/latitude, arg13 camera shot (true) or gallery photo, arg14/arg15 the point
 * picked on the map (longitude/latitude). The client leaves blank and zero values out.
 */
public final class SnapOps {
    static final String[] NAMES = {"account", "description", "category", "salutation", "name", "mobile", "email", "address",
            "deviceLongitude", "deviceLatitude", null, "photoLongitude", "photoLatitude", "fromCamera", "pickedLongitude", "pickedLatitude"};

    private static final List<Map<String, Object>> RECEIVED = StandInServer.shared("snapSubmissions",
            () -> Collections.synchronizedList(new ArrayList<>()));
    private static final AtomicInteger NEXT = StandInServer.shared("snapNext", () -> new AtomicInteger(1));

    private SnapOps() {
    }

    static void register(Map<String, Soap.Op> ops) {
        ops.put("setSnapNSendUploadInfo", SnapOps::upload);
    }

    /**
     * Faults when the description, category, address or photo is missing, or the photo is not a
     * JPEG that decodes. Otherwise keeps the submission and answers success with its reference.
     */
    static Object upload(Soap.Args a) throws Exception {
        for (int n : new int[] {1, 2, 7, 10}) {
            if (Data.isBlank(a.str(n))) throw new Soap.Fault("Missing " + (n == 10 ? "photo" : NAMES[n]));
        }
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(a.str(10));
        } catch (IllegalArgumentException e) {
            throw new Soap.Fault("Photo is not Base64");
        }
        BufferedImage image = null;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(jpeg))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                if ("jpeg".equalsIgnoreCase(reader.getFormatName())) {
                    reader.setInput(in);
                    image = reader.read(0);
                }
            }
        } catch (Exception e) {
            image = null;
        }
        if (image == null) throw new Soap.Fault("Photo is not a JPEG");
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("reference", "SNS" + String.format("%06d", NEXT.getAndIncrement()));
        for (int n = 0; n < NAMES.length; n++) {
            if (NAMES[n] != null && a.str(n) != null) s.put(NAMES[n], a.str(n));
        }
        s.put("photoWidth", image.getWidth());
        s.put("photoHeight", image.getHeight());
        s.put("photoBytes", jpeg.length);
        RECEIVED.add(s);
        return Data.map("success", true, "reference", s.get("reference"));
    }

    /** The accepted submissions, oldest first: reference, the named fields sent, photoWidth/Height/Bytes. */
    public static List<Map<String, Object>> submissions() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    static void reset() {
        RECEIVED.clear();
    }
}
