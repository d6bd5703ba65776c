package ie.galrirel.common;

import ie.galrirel.JData.Configuration;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.rules.ExternalResource;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * GreenMail on Config.ini's port, in a class loader of its own: GreenMail reads each mail it gets
 * with JavaMail's default session, which DCSJavaMail already holds with its own authenticator.
 */
public class MailHost extends ExternalResource {
	private ClassLoader loader;
	private Object greenMail;

	protected void before() throws Exception {
		// The null parent means this loader sees only these jars and the boot classes. GreenMail
		// therefore gets its own JavaMail and activation classes, apart from the test's.
		loader = new URLClassLoader(new URL[] {jar(GreenMail.class), jar(Session.class), jar(DataHandler.class),
				jar(org.slf4j.Logger.class)}, null);
		// Classes from this loader cannot be cast to the test's own types, so everything is
		// reached by reflection.
		Class setup = loader.loadClass("com.icegreen.greenmail.util.ServerSetup");
		greenMail = loader.loadClass(GreenMail.class.getName()).getConstructor(setup).newInstance(
				setup.getConstructor(int.class, String.class, String.class).newInstance(
						Integer.parseInt(Configuration.get("MailPortNumber")), "127.0.0.1", "smtp"));
		// the server's threads take JavaMail's providers from the loader that starts them
		ClassLoader caller = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			greenMail.getClass().getMethod("start").invoke(greenMail);
		} finally {
			// Restored even when start fails, so later code keeps the test's loader.
			Thread.currentThread().setContextClassLoader(caller);
		}
	}

	protected void after() {
		stop();
	}

	/**
	 * Public so a test can take the host down partway through.
	 */
	public void stop() {
		try {
			greenMail.getClass().getMethod("stop").invoke(greenMail);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return every copy received, one a recipient
	 */
	public MimeMessage[] received() throws Exception {
		Object[] got = (Object[]) greenMail.getClass().getMethod("getReceivedMessages").invoke(greenMail);
		// Uses the loader's getWholeMessage, since the received messages belong to its JavaMail
		// classes.
		Method wholeMessage = loader.loadClass(GreenMailUtil.class.getName())
				.getMethod("getWholeMessage", loader.loadClass("javax.mail.Part"));
		// Each copy is parsed from raw text into the test's own MimeMessage under a plain session,
		// not the default one.
		Session session = Session.getInstance(new Properties());
		MimeMessage[] result = new MimeMessage[got.length];
		for (int i = 0; i < got.length; i++) {
			String whole = (String) wholeMessage.invoke(null, got[i]);
			result[i] = new MimeMessage(session, new ByteArrayInputStream(whole.getBytes()));
		}
		return result;
	}

	private static URL jar(Class c) {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}
}
