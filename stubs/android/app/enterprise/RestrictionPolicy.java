// Stand-in for Samsung's enterprise SDK class android.app.enterprise.RestrictionPolicy (a device
// service that can't be had here). The platform offers apps no such switches, so each setting
// is remembered and read back.
package android.app.enterprise;

public class RestrictionPolicy {

    private boolean statusBarExpansionAllowed = true;
    private boolean factoryResetAllowed = true;
    private boolean sVoiceAllowed = true;

    public boolean allowStatusBarExpansion(boolean allow) {
        statusBarExpansionAllowed = allow;
        return true;
    }

    public boolean isStatusBarExpansionAllowed() {
        return statusBarExpansionAllowed;
    }

    public boolean allowFactoryReset(boolean allow) {
        factoryResetAllowed = allow;
        return true;
    }

    public boolean isFactoryResetAllowed() {
        return factoryResetAllowed;
    }

    public boolean allowSVoice(boolean allow) {
        sVoiceAllowed = allow;
        return true;
    }

    public boolean isSVoiceAllowed() {
        return sVoiceAllowed;
    }
}
