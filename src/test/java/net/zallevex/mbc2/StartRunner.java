package net.zallevex.mbc2;

import android.app.Activity;
import android.content.Intent;

import net.zallevex.studyserver.StudyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * README start command: the study-server stand-in on 127.0.0.1, then the app launched from MBC2
 * on a 5-inch phone; prints the screen the launch reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public class StartRunner {

	@Test
	public void start() throws Exception {
		StudyServer server = StartSupport.startServer();
		try {
			StartSupport.preparePhone();
			Activity mbc2 = StartSupport.launch(MBC2.class, new Intent()).get();
			Activity first = StartSupport.follow(mbc2).get();
			System.out.println(StartSupport.screen(first));
		} finally {
			server.stop();
		}
	}
}
