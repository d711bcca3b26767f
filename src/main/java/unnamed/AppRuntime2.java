package unnamed;

/**
 * The runtime's manager: one instance for the running app.
 */
public class AppRuntime2 {
    private static final AppRuntime2 instance = new AppRuntime2();

    public static AppRuntime2 getInstance() {
        return instance;
    }
}
