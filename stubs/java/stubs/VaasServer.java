// Stand-in for the online speech (VaaS) synthesizer service the Vaas demo screen posts to.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the online speech service (the VaaS synthesizer the Vaas demo posts to). A JDK HttpServer
 * on a free loopback port; point the app at it with System.setProperty("lorrirex.vaas", url()).
 * POST /Services/Synthesizer takes the form fields the client sends (cl_login, req_voice, req_text, ...)
 * and answers "k=v&..." like the service: for a login it knows, a WAV sound file made for the text
 * (its length follows the text) at snd_url; for a login it does not know, err_code ACCESS_DENIED_ERROR.
 * GET /snd/N.wav serves the made sounds.
 */
public final class VaasServer extends LoopbackServer<VaasServer> {
    /** Speaking time per character of text. */
    public static final int MS_PER_CHAR = 60;
    private static final int RATE = 8000;
    private final Set<String> logins = new HashSet<>();
    private final Map<String, byte[]> sounds = new HashMap<>();



    public synchronized VaasServer addLogin(String login) { logins.add(login); return this; }

    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/snd/")) {
                byte[] wav;
                synchronized (this) {
                    wav = sounds.get(path.substring(5));
                }
                if (wav == null) {
                    send(ex, 404, "audio/wav", new byte[0]);
                } else {
                    send(ex, 200, "audio/wav", wav);
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !"/Services/Synthesizer".equals(path)) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> q = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(ex, 200, "text/plain", answer(q).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 400, "text/plain", new byte[0]);
        }
    }

    private synchronized String answer(Map<String, String> q) {
        String login = q.getOrDefault("cl_login", "");
        String text = q.getOrDefault("req_text", "");
        String voice = q.getOrDefault("req_voice", "");
        if (!logins.contains(login)) {
            return "res=NOK&err_code=ACCESS_DENIED_ERROR&err_msg=Unknown%20login%20" + login.replace(" ", "%20");
        }
        if (voice.isEmpty()) {
            return "res=NOK&err_code=VOICE_UNKNOWN&err_msg=No%20voice";
        }
        if (text.trim().isEmpty()) {
            return "res=NOK&err_code=TEXT_EMPTY&err_msg=No%20text%20to%20speak";
        }
        int ms = text.length() * MS_PER_CHAR;
        byte[] wav = wav(ms);
        String name = (sounds.size() + 1) + ".wav";
        sounds.put(name, wav);
        return "res=OK&snd_url=" + url() + "/snd/" + name + "&snd_size=" + wav.length + "&snd_time=" + ms;
    }

    /** 8 kHz 8-bit mono PCM: a 440 Hz tone lasting ms. */
    private static byte[] wav(int ms) {
        int n = RATE * ms / 1000;
        ByteArrayOutputStream b = new ByteArrayOutputStream(44 + n);
        b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(b, 36 + n, 4);
        b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(b, 16, 4);
        le(b, 1, 2);
        le(b, 1, 2);
        le(b, RATE, 4);
        le(b, RATE, 4);
        le(b, 1, 2);
        le(b, 8, 2);
        b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(b, n, 4);
        for (int k = 0; k < n; k++) {
            b.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * k / RATE)));
        }
        return b.toByteArray();
    }

    private static void le(ByteArrayOutputStream b, int value, int bytes) {
        for (int k = 0; k < bytes; k++) {
            b.write((value >> (8 * k)) & 0xff);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        send(ex, code, b);
    }
}
