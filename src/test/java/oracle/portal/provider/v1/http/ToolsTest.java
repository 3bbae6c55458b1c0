/*
 * Runs FileToDatabase and RenameCustomizationFiles as separate java processes with this test's
 * class path and database configuration. It then checks exit codes, console text, log files,
 * database rows, and whether personalization managers read the moved data back. run stores the
 * exit code in mExit, which each check reads right after the call. The file customizations come
 * either from a real ExampleServer session or from a serialized BaseCustomization written by hand.
 */
package oracle.portal.provider.v1.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.portal.provider.v1.DBPersonalizationManager2;
import oracle.portal.provider.v1.FilePersonalizationManager;
import oracle.portal.provider.v1.Portlet;
import oracle.portal.provider.v1.PortletPersonalizationManager;
import oracle.portal.provider.v1.PortletReference;
import oracle.portal.provider.v1.ProviderUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two command-line tools, run in their own JVM as a user types them.
 */
public class ToolsTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private int mExit;

  /**
   * Merges stderr into stdout and reads all output before waitFor, so the child cannot block on a
   * full pipe; the exit code goes to mExit and the output is returned.
   */
  private String run(String tool, String... args) throws Exception
  {
    List<String> command = new ArrayList<String>(List.of(
      Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
      "-DConnectionManager.config=" + ExampleServer.DB_CONFIG,
      "-cp", System.getProperty("java.class.path"), "oracle.portal.provider.tools.v1." + tool));
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    mExit = process.waitFor();
    return output;
  }

  /** Portlet 1 of provider 7 from DefaultProviderTest's provider.xml. */
  private Portlet portlet() throws Exception
  {
    return DefaultProviderTest.load(mFolder.newFolder(), DefaultProviderTest.PROVIDER_XML, 7)
      .getPortlet(1, null);
  }

  /** A user known by name alone, as the tools make them, logged on. */
  private static ProviderUser user(String name)
  {
    // Overrides only the authentication level, setting it to 10.
    return new ServletProviderUser(name)
    {
      public int getAuthenticationLevel() { return 10; }
    };
  }

  private static String title(PortletPersonalizationManager manager, Portlet portlet, String instance,
                              ProviderUser user, Locale locale) throws Exception
  {
    PortletReference ref = new PortletReference(portlet.getProvider(), portlet, instance, user,
                                                locale, Locale.ENGLISH, false);
    // Reads through the manager as user "reader", for a reference made with the given owner and
    // locale.
    return ((BaseCustomization) manager.read(ref, user("reader"))).getTitle();
  }

  @Test
  public void fileToDatabaseCopiesTheExamplesFileCustomizationsIntoTheTable() throws Exception
  {
    Path root;
    try (ExampleServer server = new ExampleServer())
    {
      String instance = "<portletInstance><portletId>1</portletId><instanceName>f1</instanceName></portletInstance>";
      // Registers instance f1, then saves jdoe's title Mine through edit and a French default
      // Titre through edit_defaults.
      server.soap("registerPortlet", instance + ExampleServer.USER);
      String edit = "_action=showPortlet&_provider_id=7&_portlet_id=1&_instance_name=f1&_user=jdoe" +
        "&_auth_level=10&_back_url=http://portal/back&JPDK_1=OK&7.1.f1.title=";
      server.get(edit + "Mine&_render_mode=edit");
      server.get(edit + "Titre&_render_mode=edit_defaults", "Accept-Language", "fr");
      // A second provider with the same files, which -p leaves out.
      root = mFolder.newFolder("providers").toPath();
      // Copies provider 7's files as both 7 and 8 after the edits, before the server closes.
      ExampleServer.copy(server.mProviderRoot.resolve("7"), root.resolve("7"));
      ExampleServer.copy(server.mProviderRoot.resolve("7"), root.resolve("8"));
    }
    // A file beside the instances, and a customization that cannot be read: neither is copied.
    Files.write(root.resolve("7/1/notes.txt"), new byte[0]);
    // Three bytes that are not a serialized object.
    Files.write(root.resolve("7/1/f1/broken.ser"), new byte[] { 1, 2, 3 });
    Path provider = Paths.get("example/WEB-INF/providers/sample/provider.xml");
    Path log = root.resolve("transfer.log");
    // The arguments are provider.xml, the customization root and the connection name, then -p 7
    // and -o 1, with the log file given by -l.
    String output = run("FileToDatabase", provider.toString(), root.toString(), "prefs",
                        "-p", "7", "-o", "1", "-l", log.toString());
    assertEquals(output, 0, mExit);
    String logged = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    assertTrue(logged, logged.contains("Successfully transferred data object: 7.1.f1.jdoe"));
    assertTrue(logged, logged.contains("Unable to read data object: 7.1.f1.broken"));
    assertFalse(logged, logged.contains("ID: 8"));
    // Three rows come out: the instance default, the French default and jdoe's own; broken.ser and
    // notes.txt add none.
    assertEquals(List.of("7/1/f1/", "7/1/f1/fr", "7/1/f1/jdoe"),
                 DatabaseCustomizationTest.rows("jpdk_preference_store2", "7/1/f1/"));
    // The flags also accept values joined to them; with -p8 and -o2 the run exits 0 and nothing is
    // written under 8/.
    run("FileToDatabase", provider.toString(), root.toString(), "prefs", "-p8", "-o2");
    assertEquals(0, mExit);
    assertEquals(List.of(), DatabaseCustomizationTest.rows("jpdk_preference_store2", "8/"));

    DBPersonalizationManager2 manager = new DBPersonalizationManager2();
    manager.setDataClass(BaseCustomization.class.getName());
    manager.setConnection("prefs");
    Portlet portlet = portlet();
    // Read back through DBPersonalizationManager2, jdoe in English gets Mine and no user in French
    // gets Titre.
    assertEquals("Mine", title(manager, portlet, "f1", user("jdoe"), Locale.ENGLISH));
    assertEquals("Titre", title(manager, portlet, "f1", null, Locale.FRENCH));
  }

  @Test
  public void fileToDatabaseReportsWrongArgumentsAndDefinitions() throws Exception
  {
    // One argument is too few: the tool prints its usage text and exits with 1.
    String usage = run("FileToDatabase", "provider.xml");
    assertEquals(1, mExit);
    assertTrue(usage, usage.contains("oracle.portal.provider.tools.v1.FileToDatabase  /path/to/provider.xml"));

    Path xml = mFolder.newFile("provider.xml").toPath();
    // The unquoted href makes the processing instruction malformed; the expected message starts
    // with a tab and ends with a carriage return.
    Files.write(xml, "<?xml-stylesheet type=\"text/xsl\" href=nowhere?>\n<provider/>".getBytes(StandardCharsets.UTF_8));
    String failed = run("FileToDatabase", xml.toString(), mFolder.getRoot().toString(), "prefs");
    assertEquals(1, mExit);
    assertTrue(failed, failed.contains("\tError parsing processing instruction\r"));
  }

  @Test
  public void renameCustomizationFilesMovesFilesToTheHashedNames() throws Exception
  {
    Path instance = mFolder.newFolder("7", "1", "inst").toPath();
    // A file in the folder "old" named after the user jdoe@acme, holding a serialized title.
    Path old = Files.createDirectory(instance.resolve("old")).resolve("jdoe@acme.ser");
    BaseCustomization data = new BaseCustomization();
    data.setTitle("Renamed");
    try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(Files.newOutputStream(old)))
    {
      out.writeObject(data);
    }
    Files.write(instance.resolve("old/notes.txt"), new byte[0]);
    Path log = mFolder.getRoot().toPath().resolve("rename.log");

    // Moves the file to its hashed name and logs each file it looks at, renamed or not.
    run("RenameCustomizationFiles", mFolder.getRoot().toString(), log.toString());
    assertEquals(0, mExit);
    assertFalse(Files.exists(old));
    String logged = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    assertTrue(logged, logged.contains("Renamed file: " + old + " to: "));
    assertTrue(logged, logged.contains("File does not need renaming: " + instance.resolve("old/notes.txt")));

    FilePersonalizationManager manager = new FilePersonalizationManager();
    manager.setDataClass(BaseCustomization.class.getName());
    manager.setUseHashing(true);
    manager.setRootDirectory(mFolder.getRoot().toString());
    // A hashing file manager finds the moved file for user jdoe@acme.
    assertEquals("Renamed", title(manager, portlet(), "inst", user("jdoe@acme"), Locale.ENGLISH));

    // A folder where the renamed file should go: the file stays and the log says so.
    int at = logged.indexOf(" to: ", logged.indexOf("Renamed file: ")) + 5;
    // The target is the log text after " to: ", which is 5 characters, on the first "Renamed file:
    // " line, up to its newline.
    Path target = Paths.get(logged.substring(at, logged.indexOf('\n', at)));
    Files.delete(target);
    // Replaces the target file with a folder holding an entry, so renaming onto it fails.
    Files.createDirectories(target.resolve("taken"));
    // Recreates the old file, empty, so the tool has something to rename again.
    Files.write(old, new byte[0]);
    run("RenameCustomizationFiles", mFolder.getRoot().toString(), log.toString());
    logged = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
    assertTrue(logged, logged.contains("ERROR: Failed to rename file: " + old + " to: " + target));
    assertTrue(Files.exists(old));

    // A lone directory argument is too few: the tool prints its usage text and exits with 1.
    String usage = run("RenameCustomizationFiles", mFolder.getRoot().toString());
    assertEquals(1, mExit);
    assertTrue(usage, usage.contains("java oracle.portal.provider.tools.v1.RenameCustomizationFiles <start directory>"));
  }
}
