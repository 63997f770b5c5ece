/*
 * Runs an applet outside a browser, acting as its stub and context: getParameter answers from a
 * table filled from name/value pairs, and src/main/applet/ serves as both code and document base,
 * so images and data files load from there. host sets the stub before calling init, because init
 * reads parameters and the code base through it. Most other context services return null or do
 * nothing.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

// Test host: hands an applet its params and the web folder as its codebase, as javaws does.
class TestHost implements AppletStub, AppletContext {
  Hashtable<String,String> params = new Hashtable<String,String>();
  URL codeBase;

  // name, value, name, value, ...
  static <A extends Applet> A host(A applet, String... nameValues) throws MalformedURLException {
    TestHost host = new TestHost();
    host.codeBase = new File("src/main/applet/").toURI().toURL();
    // Pairs are read two at a time; an odd count throws ArrayIndexOutOfBoundsException on the last
    // name.
    for(int i=0; i<nameValues.length; i+=2)
      host.params.put(nameValues[i],nameValues[i+1]);
    applet.setStub(host);
    applet.init();
    return applet;
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return codeBase; }
  public URL getCodeBase() { return codeBase; }
  /**
   * A name never passed gives null, as Hashtable.get does.
   */
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  /**
   * The toolkit loads lazily, so a missing file shows up only when a MediaTracker waits on the
   * image.
   */
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return null; }
  public void showDocument(URL url) {}
  public void showDocument(URL url, String target) {}
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
