package com.f1j.deploy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.deploy.profile.ServerProfile;
import com.f1j.deploy.profile.ServerProfilesFactory;
import com.f1j.swing.ui.ss.report.DeployReportTool;
import com.obvivio.schemas.server.ReportServer;
import com.obvivio.schemas.server.Repository;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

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

		DeployReportTool.setConnectInfo(m_profile);
		m_deploy = new DeployModel(DeployReportTool.getServer(), DeployReportTool.getAppServer());
	}

	@After
	public void stopServer()
	{
		m_server.stop();
	}

	@Test
	public void publishStoresTheWorkbook() throws Exception
	{
		byte[] book = workbook("first");
		assertFalse(m_deploy.fileExists("/Reports/2024", "Sales.vtf"));

		m_deploy.deploy("/Reports/2024", "Sales.vtf", book, true, false, "en_US", DeployModel.DEPLOY_ONLY);

		assertTrue(m_deploy.fileExists("/Reports/2024", "Sales.vtf"));
		assertArrayEquals(book, Files.readAllBytes(new File(m_root, "Reports/2024/Sales.vtf").toPath()));
	}

	@Test
	public void newVersionKeepsTheEarlierOneAndReplaceDoesNot() throws Exception
	{
		m_deploy.deploy("", "Sales.vtf", workbook("v1"), false, false, "en_US", DeployModel.DEPLOY_ONLY);
		m_deploy.deploy("", "Sales.vtf", workbook("v2"), false, true, "en_US", DeployModel.DEPLOY_ONLY);
		m_deploy.deploy("", "Sales.vtf", workbook("v3"), true, false, "en_US", DeployModel.DEPLOY_ONLY);

		// an empty folder is the user's home folder
		File stored = new File(m_root, "home/designer/Sales.vtf");
		assertArrayEquals(workbook("v3"), Files.readAllBytes(stored.toPath()));
		assertEquals(1, m_server.getRepository().getVersionCount("designer", "~/Sales.vtf"));
	}

	@Test
	public void refusedLoginIsReportedAsDeployException() throws Exception
	{
		m_profile.setPassword("wrong");
		DeployReportTool.setConnectInfo(m_profile);
		try
		{
			m_deploy.test();
			fail();
		}
		catch (DeployException e)
		{
			assertEquals(DeployException.rscBadLogin, e.getID());
			assertEquals("designer", e.getArgs()[0]);
		}

		m_profile.setPassword("s3cret");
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
		q1.rename("Quarter1");

		assertTrue(new File(m_root, "Reports/Quarter1").isDirectory());
		assertFalse(new File(m_root, "Reports/Q1").exists());
		assertEquals("/Reports/Quarter1", q1.getCompleteName());
		// a new model reads the tree back from the server
		FolderModel.Folder again = new FolderModel(DeployReportTool.getServer()).getRootFolder().findChild("Reports");
		assertEquals("Quarter1", ((FolderModel.Folder)again.getSubFolders(true).getSubFoldersIterator().next()).getFolderName());
	}

	/** Stands for the bytes of a workbook written as .vtf. */
	private static byte[] workbook(String text)
	{
		byte[] bytes = new byte[512];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte)(i < text.length() ? text.charAt(i) : i * 31);
		}
		return bytes;
	}
}
