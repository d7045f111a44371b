/*
 * Collects jar files from fixed folders around the deployed web application and streams them to
 * any HTTP caller as one zip archive, grouped into the folders portalapps, irj, j2eeclient and
 * misc. The servlet's init builds every file list once, reading a whitelist of jar names bundled
 * next to the class. Each call to service then reads those shared lists and writes the archive
 * through addToZip. main builds the same lists from command-line paths and prints them, followed
 * by the whitelisted names that no list contained.
 */
package com.sap.pct.pdk.libdownload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LibDownload extends HttpServlet {

    /**
     * Jar file names read by fetchWhitelist, kept in file order and including duplicates; it
     * filters the portalapps and irj lists.
     */
    private List whitelist;
    
    /**
     * These lists are filled once in init and only read by service afterwards, so every response
     * zips the same files.
     */
    private List portalAppsJars;
    private List irjJars;

    private List irjPortalJars;
    private List j2eeClientJars;
    private List miscJars;

    /**
     * Paths relative to the web application's real directory, checked and canonicalized one by one
     * in buildMiscJarList; these jars bypass the whitelist.
     */
    private static String [] miscJarNames = {
        "../../../../../../bin/ext/com.sap.mw.jco/jrfc.jar",
        "../../../../../../bin/ext/com.sap.portal.services.api/portal_services_api_lib.jar",
        "../../../../../../bin/ext/com.sap.security.api.sda/com.sap.security.api.jar",
        "../../../../../../bin/ext/com.sap.security.api.sda/com.sap.security.api.perm.jar",
        "../../../../../../bin/ext/com.sap.tc.Logging/loggingStandard.jar",
        "../../../../../../bin/ext/opensql/opensql.jar",
        "../../../../../../bin/ext/opensql/sqljapi.jar",
        "../../../../../../bin/ext/security.class/tc_sec_https.jar",
        "../../../../../../bin/ext/security.class/tc_sec_ssf.jar",
        "../../../../../../bin/ext/tc~cmi/_cmi_api.jar",
        "../../../../../../bin/ext/tc~conn~connectorframework/GenericConnector.jar",
        "../../../../../../bin/interfaces/ejblocking/ejblocking_api.jar",
        "../../../../../../bin/interfaces/security/security_api.jar",
        "../../../../../../bin/services/applocking/applocking.jar",
        "../../../../../../bin/services/servlet_jsp/servlet_jsp.jar",
        "../../../../../../bin/services/tc~sec~securestorage~service/tc_sec_securestorage_service.jar",
        "../../../../../../bin/system/logging.perf.jar",
        "../../../../../../bin/system/opensqlframe.jar",
        "../../../../../../bin/ext/sapxmltoolkit/sapxmltoolkit.jar"
    };

    /**
     * Resolves every search folder from the servlet context's real path, so the `..` segments
     * climb out of the deployed application into the surrounding server tree.
     */
    public void init() throws ServletException
    {
    	super.init();
    	try
    	{
            File warBaseDir = new File (getServletContext().getRealPath(""));
            
            // getResourceAsStream with a relative name looks the file up in this class's own
            // package.
            whitelist = fetchWhitelist(LibDownload.class.getResourceAsStream("whitelistJars.ini"));
            portalAppsJars = buildPortalAppsJarList(warBaseDir, whitelist);
            
            irjJars = buildJarsList(new File (warBaseDir, "../../../../irj/servlet_jsp/irj/root/WEB-INF/lib").getCanonicalFile(), whitelist);
            irjPortalJars = buildJarsList(new File (warBaseDir, "../../../../irj/servlet_jsp/irj/root/WEB-INF/portal/lib").getCanonicalFile(), whitelist);
            
            j2eeClientJars = buildJ2EEJarList(warBaseDir);
            miscJars = buildMiscJarList(warBaseDir);
    	}
    	catch (IOException ioe)
    	{
    		// An IOException here leaves this list and all lists after it null; addToZip's null
    		// check then skips them, and the archive comes out partial rather than failing.
    		ioe.printStackTrace();
    	}
    }
    
    protected void service(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException, IOException
    {
    	try 
    	{
        	// The content type is set before the output stream is taken and anything is written to
        	// it.
        	servletResponse.setContentType("application/zip");
            ServletOutputStream out = servletResponse.getOutputStream();
            ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(out));
            addToZip(zipOut, "portalapps", portalAppsJars);
            

        	// irjJars and irjPortalJars share the irj folder but go through separate addToZip
        	// calls, each with its own name set, so a name in both reaches putNextEntry twice. The
        	// second copy is rejected with a ZipException, which addToZip's catch skips.
        	addToZip(zipOut, "irj", irjJars);
        	addToZip(zipOut, "irj", irjPortalJars);
        	
            addToZip(zipOut, "j2eeclient", j2eeClientJars);
            addToZip(zipOut, "misc", miscJars);
        	
        	// Closing writes the zip's central directory and also closes the servlet output
        	// stream. Without it, the client would receive an archive it cannot read.
        	zipOut.close();
    	}
    	catch (Exception e)
    	{
    		// Errors are only printed, so a failure midway leaves the client with a truncated
    		// archive.
    		e.printStackTrace();
    	}
    }

    // ========================== private static =============================

    private static List buildMiscJarList(File warBaseFile) throws IOException
    {
        List filesToZip = new ArrayList(miscJarNames.length);
        for(int i = 0; i<miscJarNames.length; i++)
        {
            String miscJarName = miscJarNames[i];
            addFileToListIfPresentAndReadable(new File(warBaseFile, miscJarName), filesToZip);
        }
        return filesToZip;
    }

    
    /**
     * Canonicalizing collapses the `..` segments. canRead is false for a path that does not exist,
     * so missing jars are simply left out.
     */
    private static void addFileToListIfPresentAndReadable(File file, List filesToZip) throws IOException
    {
        file = file.getCanonicalFile();
        if ((file != null) && file.canRead()) {
            filesToZip.add(file);
        }
    }

    private static List buildJ2EEJarList(File warBaseFile) throws IOException
    {
        File j2eeClientPath = new File(warBaseFile, "../../../../../../../../j2eeclient").getCanonicalFile();
        // listFiles returns null when the folder is absent; the loop below then adds nothing.
        File[] j2eeClientJars = j2eeClientPath.listFiles();

        List filesToZip = new ArrayList();
        
        for (int j = 0; (j2eeClientJars != null) && (j < j2eeClientJars.length); j++)
        {
            File lib = j2eeClientJars[j];
            // Unlike the other builders, no whitelist applies here: every .jar is taken except
            // names ending in sapj2eeclient.jar.
            if ((lib.getName().endsWith(".jar")) && !lib.getName().endsWith("sapj2eeclient.jar"))
            {
                filesToZip.add(lib);
            }
        }
        return filesToZip;
    }

    /**
     * Walks each subfolder of portalapps and takes the whitelisted jars from its lib folder,
     * keeping only the first file seen for each name.
     */
    private static List buildPortalAppsJarList(File warBaseFile, List whitelist) throws IOException
    {
        HashSet namesSet = new HashSet();
        
        File irjPortalAppsPath = new File(warBaseFile, "../../../../irj/servlet_jsp/irj/root/WEB-INF/portal/portalapps").getCanonicalFile();
        // As above, a missing portalapps folder gives null here and an empty list.
        File[] portalappsFolders = irjPortalAppsPath.listFiles();

        List filesToZip = new ArrayList();

        for (int i = 0; (portalappsFolders != null) && (i < portalappsFolders.length); i++)
        {
            File libFolder = new File(portalappsFolders[i], "lib");
            
            if (libFolder.exists())
            {
                File[] libs = libFolder.listFiles();
                for (int j = 0; j < libs.length; j++)
                {
                    File lib = libs[j];
                    if ((lib.getName().endsWith(".jar")) && whitelist.contains(lib.getName()))
                    {
                        // HashSet.add returns false for a name already taken. For example, if two
                        // portal applications each ship lib/x.jar, only the copy from the folder
                        // listed first is kept, and listFiles gives no guaranteed order.
                        if (namesSet.add(lib.getName()))
                        {
                            filesToZip.add(lib);
                        }
                    }
                }
            }
            
        }
        return filesToZip;
    }

    /**
     * No per-name deduplication is needed here, because file names within one folder are already
     * unique.
     */
    private static List buildJarsList(File publicIrjLibFolder, List whitelist)
    {
        List filesToZip = new ArrayList();
        
        // As in the other builders, a missing folder gives an empty list rather than an
        // exception.
        if (publicIrjLibFolder.isDirectory())
        {
            File[] publicIrjJars = publicIrjLibFolder.listFiles();
            for (int i = 0; i < publicIrjJars.length; i++)
            {
                File publicIrjJar = publicIrjJars[i];
                if ((publicIrjJar.getName().endsWith(".jar")) && whitelist.contains(publicIrjJar.getName()))
                {
                    filesToZip.add(publicIrjJar);
                }
            }
        }
        return filesToZip;
    }

    
    /**
     * Reads the whole stream into a string, then splits it into names. The stream is closed here
     * after being read to the end.
     */
    private static List fetchWhitelist(InputStream in) throws IOException
    {
    	InputStreamReader reader = new InputStreamReader(in);
    	StringWriter writer = new StringWriter();
    	char [] buf = new char[10000];
    	int charsRead = 0;
    	
    	while (-1 != (charsRead = reader.read(buf)))
    	{
    		writer.write(buf, 0, charsRead);
    	}
    	
    	reader.close();

    	ArrayList whitelist = new ArrayList();
    	Set whitelistSet = new HashSet();
    	
    	System.out.println("==============================\nDuplicates\n========================");
    	
		// Any mix of commas, line breaks, tabs and spaces separates names. For example, "a.jar,
		// b.jar\n/x\na.jar" yields a.jar, b.jar, /x, a.jar; /x is dropped for starting with "/",
		// and the list becomes a.jar, b.jar, a.jar.
		StringTokenizer tokenizer = new StringTokenizer(writer.toString(), ",\n\r\t ");
		
    	while (tokenizer.hasMoreTokens())
    	{
    		String tokenNow = tokenizer.nextToken().trim();
    		if ((tokenNow.length() != 0) && !tokenNow.startsWith("/"))
    		{
    			whitelist.add(tokenNow);
    			// A name seen before is printed to the console but still added again, so the
    			// returned list keeps duplicates.
    			if (!whitelistSet.add(tokenNow))
    			{
    				System.out.println(tokenNow);
    			}
    		}
    	}
    	System.out.println("==============================\nEND Duplicates\n========================");
    	return whitelist;
	}
    
    /**
     * Copies each file into the archive under destDir, using the file name only and none of its
     * source folders. Names are deduplicated only within this single call.
     */
    private static void addToZip(ZipOutputStream zipOut, String destDir, List files) throws Exception
    {
    	// A null list comes from an init that stopped early on an IOException.
    	if ((files == null) || (files.size() == 0))
    	{
    		return;
    	}
    	
    	byte buf[]=new byte[65536];
    	
    	Set zipnames = new HashSet();
    	
    	for (Iterator iter = files.iterator(); iter.hasNext(); )
    	{
    		File jarFile = (File) iter.next();
    		// For example, destDir "irj" and a file .../WEB-INF/lib/foo.jar give the entry
    		// irj/foo.jar.
    		String zipname = destDir + "/" + jarFile.getName();
    			
    		// A name already written in this call is skipped, and the earlier file keeps the
    		// entry.
    		if (!zipnames.add(zipname))
    		{
    			continue;
    		}
    		
			InputStream in = new BufferedInputStream(new FileInputStream(jarFile));
			ZipEntry zipEntry = new ZipEntry(zipname);
			try 
			{
				// A ZipException thrown here, such as for a duplicate entry name, is swallowed by
				// the catch below. The finally block still closes the input file.
				zipOut.putNextEntry(zipEntry);
			    int len;
			    while ((len=in.read(buf))!=-1)
				{
			    	zipOut.write(buf, 0, len);
			    }
				zipOut.closeEntry();
    		} 
    		catch (ZipException ze)
    		{
    		    // entries the zip stream rejects are skipped
    		}
			finally
    		{
				in.close();
    		}
    	}
    }
    
    
    /**
     * Expects the web application directory as args[0] and a whitelist file path as args[1]. It
     * builds the same lists as init and prints them, followed by the whitelisted names that were
     * not found.
     */
    public static void main(String [] args) throws IOException
    {
        List whitelist = fetchWhitelist(new FileInputStream(args[1]));
        File warBaseDir = new File (args[0]);
        
        List portalAppsJars = buildPortalAppsJarList(warBaseDir, whitelist);

        List irjJars = buildJarsList(new File (warBaseDir, "../../../../irj/servlet_jsp/irj/root/WEB-INF/lib").getCanonicalFile(), whitelist);
        List irjPortalJars = buildJarsList(new File (warBaseDir, "../../../../irj/servlet_jsp/irj/root/WEB-INF/portal/lib").getCanonicalFile(), whitelist);
        
        List j2eeClientJars = buildJ2EEJarList(warBaseDir);
        List miscJars = buildMiscJarList(warBaseDir);

        System.out.println("============\nPortalApps:\n==============");
        for (Iterator iter = portalAppsJars.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            System.out.println(file.getName());
        }
        System.out.println("============\nirjjars:\n==============");
        for (Iterator iter = irjJars.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            System.out.println(file.getName());
        }
        // The irj portal lib jars print under the same irjjars heading, directly after the irj lib
        // jars.
        for (Iterator iter = irjPortalJars.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            System.out.println(file.getName());
        }
        System.out.println("============\nj2eeClientJars:\n==============");
        for (Iterator iter = j2eeClientJars.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            System.out.println(file.getName());
        }
        System.out.println("============\nmiscJars:\n==============");
        for (Iterator iter = miscJars.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            System.out.println(file.getName());
        }

        System.out.println("\n\n===================================\nMissing jars:\n================================");
        
        // The HashSet of File objects merges identical paths, and the name set then merges jars
        // that share a name across folders.
        Set allFiles = new HashSet(portalAppsJars);
        allFiles.addAll(irjJars);
        allFiles.addAll(irjPortalJars);
        allFiles.addAll(j2eeClientJars);
        allFiles.addAll(miscJars);
        
        Set allNames = new HashSet();
        
        for (Iterator iter = allFiles.iterator(); iter.hasNext();) {
            File file = (File) iter.next();
            allNames.add(file.getName());
        }
        
        // removeAll drops every occurrence of each name that was found, so the remaining entries
        // are whitelisted names with no matching file. Repeated names stay repeated.
        whitelist.removeAll(allNames);
        for (Iterator iter = whitelist.iterator(); iter.hasNext();) {
            String nameNotFound = (String) iter.next();
            System.out.println(nameNotFound);
        }
    }

}
