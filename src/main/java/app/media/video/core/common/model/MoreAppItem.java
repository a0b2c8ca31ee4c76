package app.media.video.core.common.model;

/**
 * One app of the more-apps list, as the more-apps service sends it and AppListLoader caches it.
 */
public class MoreAppItem {

    private String appId;
    private String appName;
    private String appPackage;
    /**
     * The icon's file name, both on the icon service and in the local icon folder.
     */
    private String appIcon;
    private String description;

    public MoreAppItem() {
    }

    public MoreAppItem(String appId, String appName, String appPackage, String appIcon, String description) {
        this.appId = appId;
        this.appName = appName;
        this.appPackage = appPackage;
        this.appIcon = appIcon;
        this.description = description;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
