package com.f1j.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.deploy.profile.ServerProfile;
import com.f1j.deploy.profile.ServerProfilesFactory;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;
import com.f1j.swing.ui.ss.report.DeployReportTool;
import com.f1j.util.Group;
import com.obvivio.schemas.server.ReportServer;
import com.obvivio.schemas.server.Repository;

import java.io.File;
import java.util.Collections;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Publishes workbooks to the replacement report server through the deploy code, joined as
 * the deploy dialogs join it: DeployReportTool's shared session, set from a server profile.
 */
public class DeployModelTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private ReportServer m_server;
	private File m_root;
	private ServerProfile m_profile;
	private DeployModel m_deploy;

	@Before
	public void startServer() throws Exception
	{
		m_root = m_tmp.newFolder("volume");
		// Port 0 lets the system pick a free port, which is read back into the profile.
		m_server = new ReportServer("localhost", 0, new Repository(m_root, "Sales",
				Collections.singletonMap("designer", "s3cret")));
		m_server.start(true);

		m_profile = ServerProfilesFactory.createServerProfiles().createProfile();
		m_profile.setName("local");
		m_profile.setReportServer("localhost");
		m_profile.setReportServerPort(m_server.getPort());
		m_profile.setVolumeName("Sales");
		m_profile.setUsername("designer");
		m_profile.setPassword("s3cret");

		// The profile must be complete before this call, because the shared session is set from it
		// and DeployModel is built from that session.
		DeployReportTool.setConnectInfo(m_profile);
		m_deploy = new DeployModel(DeployReportTool.getServer(), DeployReportTool.getAppServer());
	}

	@After
	public void stopServer()
	{
		// The server is stopped after every test so that its port and folder are released.
		m_server.stop();
	}

	@Test
	public void publishStoresTheWorkbook() throws Exception
	{
		// a new book as JBook makes it, written as the deploy dialog writes it
		BookImpl bookImpl = new BookImpl(new Group());
		bookImpl.init();
		bookImpl.onNewBook();
		BookModelImpl book = new BookModelImpl(bookImpl);
		book.setNumber(0, 0, 12.5);
		book.setText(0, 1, "Sales");
		book.setFormula(1, 0, "A1*2");
		book.getReportParameterCollection().factory("Region", (short) 1, "East");
		book.getReportParameterCollection().factory("Year", (short) 2, "2024");
		assertFalse(m_deploy.fileExists("/Reports/2024", "Workbook.vtf"));

		m_deploy.deploy("/Reports/2024", "Workbook.vtf", book.writeVTF(), false, false, "en_US", DeployModel.DEPLOY_ONLY);

		assertTrue(m_deploy.fileExists("/Reports/2024", "Workbook.vtf"));
		// The file is stored under the volume folder at the deploy path, without its leading
		// slash.
		ZipFile vtf = new ZipFile(new File(m_root, "Reports/2024/Workbook.vtf"));
		BookModelImpl back = new BookModelImpl(new BookImpl(new Group()));
		try
		{
			back.read(vtf.getInputStream(vtf.getEntry("Workbook.vts")));
			// the parameters for the server: a text one of the default type (String), an Integer one
			String rop = new java.util.Scanner(vtf.getInputStream(vtf.getEntry("Workbook.rop")), "UTF-8").useDelimiter("\\A").next();
			assertTrue(rop, rop.contains("<Simple Name=\"Region\">") && rop.contains("Name=\"Year\" Type=\"Integer\""));
		}
		finally
		{
			vtf.close();
		}
		assertEquals(12.5, back.getNumber(0, 0), 0);
		assertEquals("Sales", back.getText(0, 1));
		assertEquals(book.getFormula(1, 0), back.getFormula(1, 0));
		// The formula is recalculated after reading: 12.5 × 2 = 25.
		assertEquals(25, back.getNumber(1, 0), 0);
	}

	@Test
	public void refusedLoginIsReportedAsDeployException() throws Exception
	{
		m_profile.setPassword("wrong");
		// m_deploy is not rebuilt. test() sees the new password only through the shared session,
		// so it must be set again.
		DeployReportTool.setConnectInfo(m_profile);
		try
		{
			m_deploy.test();
			fail();
		}
		catch (DeployException e)
		{
			assertEquals(DeployException.rscBadLogin, e.getID());
			// The first argument is the user name that was refused.
			assertEquals("designer", e.getArgs()[0]);
		}

		m_profile.setPassword("s3cret");
		// The right password with an unknown volume is a distinct failure.
		m_profile.setVolumeName("Other");
		DeployReportTool.setConnectInfo(m_profile);
		try
		{
			m_deploy.test();
			fail();
		}
		catch (DeployException e)
		{
			assertEquals(DeployException.rscBadVolume, e.getID());
		}
	}

	@Test
	public void browsedFoldersAreCreatedAndRenamedOnTheServer() throws Exception
	{
		FolderModel model = new FolderModel(DeployReportTool.getServer());
		FolderModel.Folder root = model.getRootFolder();
		FolderModel.Folder reports = root.addChild("Reports");
		FolderModel.Folder q1 = reports.addChild("Q1");
		// The rename is carried out on the server's folders, not only in the model.
		q1.rename("Quarter1");

		assertTrue(new File(m_root, "Reports/Quarter1").isDirectory());
		assertFalse(new File(m_root, "Reports/Q1").exists());
		assertEquals("/Reports/Quarter1", q1.getCompleteName());
		// a new model reads the tree back from the server
		FolderModel.Folder again = new FolderModel(DeployReportTool.getServer()).getRootFolder().findChild("Reports");
		assertEquals("Quarter1", ((FolderModel.Folder)again.getSubFolders(true).getSubFoldersIterator().next()).getFolderName());
	}
}
