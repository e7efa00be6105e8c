/*
 * Part of the stand-in server: the data it holds in memory, and its settings.
 */
package stubserver;

public class Store {

    /** The version answer's settings (the version endpoint). */
    public String requiredVersion = System.getProperty("standin.required_version", "1.1.3");
    public String updateUrl = System.getProperty("standin.update_url", "http://127.0.0.1/update");
    public String updateMessage = System.getProperty("standin.update_message", "A new version is out.");
}
