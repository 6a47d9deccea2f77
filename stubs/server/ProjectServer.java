/*
 * Stand-in for the project's web service, which can't be had here: a small HTTP server (the JDK's)
 * that answers the app's calls from the sample projects in projects.properties and the files under
 * files/<project>/. The app reaches it through the string resource base_url (this machine).
 * Start it by itself with: java -cp target/classes server.ProjectServer [port] [folder]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class ProjectServer implements HttpHandler {

    private static ProjectServer running;

    private final Properties data = new Properties();
    private final File folder;
    private final List<String> visits = Collections.synchronizedList(new ArrayList<String>());

    public ProjectServer(File folder) throws IOException {
        this.folder = folder;
        InputStream in = new FileInputStream(new File(folder, "projects.properties"));
        data.load(in);
        in.close();
    }

    /** The RecordHomeActivity calls received, as "a+b+c". */
    public List<String> visits() {
        return visits;
    }

    /** Starts the stand-in once for this process, on the loopback address. */
    public static synchronized ProjectServer start(int port, File folder) throws IOException {
        if (running == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            running = new ProjectServer(folder);
            server.createContext("/", running);
            server.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, new File(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("project server stand-in on http://localhost:" + port);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String method = parts.length > 1 ? parts[1] : "";
        String argument = parts.length > 2 ? parts[2] : "";
        String[] pair = argument.split("\\+", 2);
        String project = pair[0];
        boolean passwordMatches = pair.length > 1 && pair[1].equals(data.getProperty(project + ".password"));

        switch (method.toLowerCase()) {
            case "getsettings":
            case "getfastsettings":
                if (passwordMatches) {
                    reply(exchange, 200, settings(project, exchange.getRequestHeaders().getFirst("Host")));
                } else {
                    reply(exchange, 200, "{\"ipnumber\":\"-1\"}");
                }
                break;
            case "getprojectdefinition":
                String assigned = data.getProperty("device." + argument,
                        data.getProperty("device." + (parts.length > 3 ? parts[3] : "")));
                if (assigned == null) {
                    reply(exchange, 200, "{\"project_password\":\"null\"}");
                } else {
                    reply(exchange, 200, "{\"project_name\":" + quote(assigned) + ",\"project_password\":"
                            + quote(data.getProperty(assigned + ".password")) + ",\"version\":"
                            + data.getProperty(assigned + ".version") + "}");
                }
                break;
            case "getpassword":
                reply(exchange, 200, quote(data.getProperty(project + ".password", "")));
                break;
            case "getstatuspassword":
                reply(exchange, 200, quote(data.getProperty("status." + argument, "")));
                break;
            case "getwhitelistfromproject":
                reply(exchange, 200, whitelist(project));
                break;
            case "getlockdownappsfromid":
                // Keyed by a licence: as a licence server's stand-in it always refuses.
                reply(exchange, 403, "licence refused");
                break;
            case "recordhomeactivity":
                visits.add(argument);
                reply(exchange, 200, "true");
                break;
            case "files":
                File file = new File(new File(folder, "files/" + argument), parts.length > 3 ? parts[3] : "");
                if (file.isFile()) {
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "not found");
                }
                break;
            default:
                reply(exchange, 404, "unknown call");
        }
    }

    /** Every "<project>.<key>" of the data but the password and whitelist, and where its files are. */
    private String settings(String project, String host) {
        StringBuilder json = new StringBuilder("{\"updateurl\":" + quote("http://" + host + "/files/" + project + "/"));
        for (String name : new TreeSet<String>(data.stringPropertyNames())) {
            String key = name.substring(name.indexOf('.') + 1);
            if (name.startsWith(project + ".") && !key.equals("password") && !key.startsWith("whitelist.")) {
                String value = data.getProperty(name);
                json.append(',').append(quote(key)).append(':').append(value.matches("-?\\d+") ? value : quote(value));
            }
        }
        return json.append('}').toString();
    }

    /** "<project>.whitelist.<id>=app name or url,visible name,is_url" */
    private String whitelist(String project) {
        StringBuilder json = new StringBuilder("[");
        for (String name : new TreeSet<String>(data.stringPropertyNames())) {
            if (name.startsWith(project + ".whitelist.")) {
                String[] fields = data.getProperty(name).split(",", 3);
                json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(name.substring(name.lastIndexOf('.') + 1))
                        .append(",\"app_name\":").append(quote(fields[0])).append(",\"visible_name\":").append(quote(fields[1]))
                        .append(",\"is_url\":").append(fields[2]).append('}');
            }
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
