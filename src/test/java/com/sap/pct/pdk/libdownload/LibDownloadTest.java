/*
 * Tests LibDownload against a fake engine tree built in a temporary folder, in which each fake
 * jar's content is its own path. The web app is deployed with the project's web.xml under Jetty,
 * and libs.zip is downloaded from it. The tests compare the zip's entry names and contents with
 * the jars they expect, also after two source folders are moved away. LibDownload.main is run
 * against a whitelist file, and its printed report of lists, duplicates and missing names is
 * checked.
 */
package com.sap.pct.pdk.libdownload;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set anew by makeEngine before each test; both the deployed web app and LibDownload.main are
     * given this path.
     */
    private File webRoot;

    /** An engine layout as the servlet's relative paths expect it, with this web application deployed in it. */
    @Before
    public void makeEngine() throws Exception {
        File engine = tmp.getRoot();
        // The web root and the irj root are siblings under sap.com, and j2eeclient and
        // cluster/server0/bin sit under the engine root, as the servlet's relative paths expect.
        File apps = new File(engine, "cluster/server0/apps/sap.com");
        webRoot = new File(apps, "app/servlet_jsp/web/root");
        File irjRoot = new File(apps, "irj/servlet_jsp/irj/root");
        write(new File(irjRoot, "WEB-INF/portal/portalapps/someapp/lib/com.sap.security.api.jar"));
        // Not on the list, so it must be absent from both the zip and the report.
        write(new File(irjRoot, "WEB-INF/portal/portalapps/someapp/lib/notlisted.jar"));
        write(new File(irjRoot, "WEB-INF/lib/portal_services_api_lib.jar"));
        // The same name in two irj folders: the zip holds only the WEB-INF/lib copy, while main
        // lists the name twice.
        write(new File(irjRoot, "WEB-INF/portal/lib/portal_services_api_lib.jar"));
        write(new File(engine, "j2eeclient/client.jar"));
        // Also absent from the expected zip and report.
        write(new File(engine, "j2eeclient/sapj2eeclient.jar"));
        write(new File(engine, "cluster/server0/bin/ext/com.sap.mw.jco/jrfc.jar"));
        new File(webRoot, "WEB-INF").mkdirs();
        // Resolved against the working directory, so the tests must run from the project root.
        Files.copy(new File("src/main/webapp/WEB-INF/web.xml").toPath(), new File(webRoot, "WEB-INF/web.xml").toPath());
    }

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writing the file's own path as its content lets contentOf rebuild the expected content
        // of any entry.
        Files.write(file.toPath(), file.getPath().getBytes(StandardCharsets.UTF_8));
    }

    private String contentOf(String path) {
        // Builds the path from the same root as write did, so the string equals what that jar
        // holds.
        return new File(tmp.getRoot(), path).getPath();
    }

    private Map download() throws Exception {
        // Port 0 lets the system choose a free port, read back from the connector once started.
        Server server = new Server(0);
        server.setHandler(new WebAppContext(webRoot.getPath(), "/libdownload"));
        server.start();
        // Keeps the zip's order, which the moved-folders test compares through keySet.
        Map entries = new LinkedHashMap();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            InputStream in = new URL("http://localhost:" + port + "/libdownload/libs.zip").openStream();
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the current entry, not of the whole zip.
                for (int len; (len = zip.read(buf)) != -1;) {
                    bytes.write(buf, 0, len);
                }
                entries.put(entry.getName(), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
            zip.close();
        } finally {
            // Stopped in finally so a failed download does not leave the server holding its port.
            server.stop();
        }
        return entries;
    }

    @Test
    public void servletZipsWhitelistedJarsOfTheEngine() throws Exception {
        Map entries = download();
        String irj = "cluster/server0/apps/sap.com/irj/servlet_jsp/irj/root/WEB-INF/";
        Map expected = new LinkedHashMap();
        expected.put("portalapps/com.sap.security.api.jar", contentOf(irj + "portal/portalapps/someapp/lib/com.sap.security.api.jar"));
        expected.put("irj/portal_services_api_lib.jar", contentOf(irj + "lib/portal_services_api_lib.jar"));
        expected.put("j2eeclient/client.jar", contentOf("j2eeclient/client.jar"));
        expected.put("misc/jrfc.jar", contentOf("cluster/server0/bin/ext/com.sap.mw.jco/jrfc.jar"));
        // Map equality ignores order; each jar appears under a folder for its group: portalapps,
        // irj, j2eeclient or misc.
        assertEquals(expected, entries);
    }

    @Test
    public void servletWithoutPortalappsAndJ2eeclientFoldersZipsTheOthers() throws Exception {
        // Moving the j2eeclient and portalapps folders away leaves only the irj and misc jars to
        // find.
        new File(tmp.getRoot(), "j2eeclient").renameTo(new File(tmp.getRoot(), "moved1"));
        new File(tmp.getRoot(), "cluster/server0/apps/sap.com/irj/servlet_jsp/irj/root/WEB-INF/portal/portalapps").renameTo(new File(tmp.getRoot(), "moved2"));
        // Compared as a list, so the order irj then misc is checked too.
        assertEquals(Arrays.asList("irj/portal_services_api_lib.jar", "misc/jrfc.jar"), new ArrayList(download().keySet()));
    }

    @Test
    public void mainPrintsListsDuplicatesAndMissingNames() throws Exception {
        File whitelist = tmp.newFile("whitelist.ini");
        // com.sap.security.api.jar appears twice and missing.jar matches no file; the expected
        // report lists the first under Duplicates and the second under Missing jars.
        Files.write(whitelist.toPath(), "//test_whitelist com.sap.security.api.jar,portal_services_api_lib.jar\nmissing.jar\tcom.sap.security.api.jar\n"
                .getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            LibDownload.main(new String[] {webRoot.getPath(), whitelist.getPath()});
        } finally {
            System.setOut(stdout);
        }
        assertEquals("==============================\nDuplicates\n========================\n"
                + "com.sap.security.api.jar\n"
                + "==============================\nEND Duplicates\n========================\n"
                + "============\nPortalApps:\n==============\ncom.sap.security.api.jar\n"
                + "============\nirjjars:\n==============\nportal_services_api_lib.jar\nportal_services_api_lib.jar\n"
                + "============\nj2eeClientJars:\n==============\nclient.jar\n"
                + "============\nmiscJars:\n==============\njrfc.jar\n"
                + "\n\n===================================\nMissing jars:\n================================\n"
                + "missing.jar\n",
                out.toString("UTF-8").replace(System.lineSeparator(), "\n"));
    }
}
