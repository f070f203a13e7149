package com.f1j.deploy.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * A server profile written and read back keeps its fields, and its password never appears as plain
 * text in the output.
 */
public class ServerProfileSerializerTest
{
	@Test
	public void profilesSurviveTheFileWithThePasswordHidden() throws Exception
	{
		ServerProfiles profiles = ServerProfilesFactory.createServerProfiles();
		ServerProfile profile = profiles.createProfile();
		profile.setName("local");
		profile.setReportServer("localhost");
		profile.setReportServerPort(8123);
		profile.setVolumeName("Sales");
		profile.setReportServerPath("/Reports");
		profile.setUsername("designer");
		profile.setPassword("s3cret pw");
		profiles.add(profile);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ServerProfileSerializer.write(profiles, out);
		// Only the password's leading word is searched for in the written text.
		assertFalse(out.toString("UTF-8").contains("s3cret"));

		// Profiles are read back keyed by name.
		ServerProfile read = ServerProfileSerializer.read(new ByteArrayInputStream(out.toByteArray())).get("local");
		assertEquals("localhost", read.getReportServer());
		assertEquals(8123, read.getReportServerPort());
		assertEquals("/Reports", read.getReportServerPath());
		// Reading restores the original password, so the hiding is reversible.
		assertEquals("s3cret pw", read.getPassword());
	}
}
