/*
 * Checks that the file manager and both database managers refuse to copy a customization onto an
 * instance the security manager denies. It also checks that a file copy whose write fails raises
 * IOException. Each test loads portlet 1 of provider 7 from DefaultProviderTest's provider.xml,
 * with the security manager class swapped for LockedInstanceSecurityManager, into a fresh folder
 * from the TemporaryFolder rule.
 */
package oracle.portal.provider.v1.http;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import oracle.portal.provider.v1.AccessControlException;
import oracle.portal.provider.v1.DBPersonalizationManager;
import oracle.portal.provider.v1.DBPersonalizationManager2;
import oracle.portal.provider.v1.DefaultSecurityManager;
import oracle.portal.provider.v1.FilePersonalizationManager;
import oracle.portal.provider.v1.Portlet;
import oracle.portal.provider.v1.PortletPersonalizationManager;
import oracle.portal.provider.v1.PortletReference;
import oracle.portal.provider.v1.ProviderUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The three personalization managers' copy, on a portlet whose security manager refuses one
 * instance.
 */
public class PersonalizationManagerTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /** Lets everybody use every instance but the one named "locked". */
  public static class LockedInstanceSecurityManager extends DefaultSecurityManager
  {
    /**
     * Ignores the user, so only the instance name decides: "open" passes and "locked" is refused.
     */
    public boolean hasAccess(PortletReference ref, ProviderUser user)
    {
      return !"locked".equals(ref.getName());
    }
  }

  private Portlet portlet() throws Exception
  {
    // Swapping the class name in the XML installs the locking manager; each call loads the
    // provider into a new folder.
    return DefaultProviderTest.load(mFolder.newFolder(), DefaultProviderTest.PROVIDER_XML.replace(
      "oracle.portal.provider.v1.DefaultSecurityManager",
      LockedInstanceSecurityManager.class.getName()), 7).getPortlet(1, null);
  }

  private static PortletReference instance(Portlet portlet, String name)
  {
    return new PortletReference(portlet.getProvider(), portlet, name, null, Locale.ENGLISH,
                                Locale.ENGLISH, false);
  }

  private FilePersonalizationManager fileManager() throws Exception
  {
    FilePersonalizationManager manager = new FilePersonalizationManager();
    manager.setDataClass(BaseCustomization.class.getName());
    // Files go under the temporary root, so instance "full" of portlet 1 in provider 7 maps to the
    // 7/1/full folder made below.
    manager.setRootDirectory(mFolder.getRoot().toString());
    return manager;
  }

  @Test
  public void copyNeedsAccessToTheDestinationToo() throws Exception
  {
    // The database managers use the "prefs" connection; without this configuration file the test
    // stops here.
    assertTrue(Files.exists(ExampleServer.DB_CONFIG));
    DBPersonalizationManager db = new DBPersonalizationManager();
    db.setDataClass(BaseCustomization.class.getName());
    db.setConnection("prefs");
    DBPersonalizationManager2 db2 = new DBPersonalizationManager2();
    db2.setDataClass(BaseCustomization.class.getName());
    db2.setConnection("prefs");
    Portlet portlet = portlet();
    for (PortletPersonalizationManager manager : List.of(fileManager(), db, db2))
    {
      // The source must exist first, so only the destination check can make the copy fail.
      manager.create(instance(portlet, "open"), null);
      try
      {
        manager.copy(instance(portlet, "open"), instance(portlet, "locked"), null);
        // Reached only when copy returns normally; the message names the manager that did so.
        fail(manager + " copied onto an instance the user may not use");
      }
      catch (AccessControlException e)
      {
      }
    }
  }

  @Test
  public void aCopyThatCannotBeWrittenOutFails() throws Exception
  {
    FilePersonalizationManager manager = fileManager();
    Portlet portlet = portlet();
    manager.create(instance(portlet, "open"), null);
    // A full disk: the destination file is the device that refuses every write.
    Path full = Files.createDirectories(mFolder.getRoot().toPath().resolve("7/1/full"));
    // Needs symbolic link support and a /dev/full device, as on Linux, where every write to it
    // fails with no space left.
    Files.createSymbolicLink(full.resolve("edit_defaults.ser"), Paths.get("/dev/full"));
    try
    {
      manager.copy(instance(portlet, "open"), instance(portlet, "full"), null);
      fail("a copy onto a full disk");
    }
    catch (IOException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("No space left on device"));
    }
  }
}
