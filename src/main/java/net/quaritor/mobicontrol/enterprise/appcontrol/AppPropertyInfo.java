package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Per-package counters and policy flags that travel by Parcel. The order in writeToParcel and in
 * the Parcel constructor is the wire format and must change together.
 */
public class AppPropertyInfo  implements Parcelable{

    /**
     * The raw codes 0 to 3 are what gets parcelled and stored. getStatus and fromRaw must stay in
     * step.
     */
    public enum AppStatus {
        DEFAULT(0),
        ENABLED(1),
        DISABLED_SOFT(2),
        DISABLED_HARD(3);

        private final int status;

        AppStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        /**
         * This prints the code, not the name. For example, DISABLED_SOFT prints as
         * "AppStatus{status=2}".
         */
        @Override
        public String toString() {
            return "AppStatus{" +
                    "status=" + this.getStatus() +
                    '}';
        }

        /**
         * Any code outside 0 to 3 throws IllegalArgumentException, including one read from a
         * parcel.
         */
        public static AppStatus fromRaw(int status) {
            AppStatus appStatus;
            switch (status) {
                case 0:
                    appStatus = DEFAULT;
                    break;
                case 1:
                    appStatus = ENABLED;
                    break;
                case 2:
                    appStatus = DISABLED_SOFT;
                    break;
                case 3:
                    appStatus = DISABLED_HARD;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown status code");
            }
            return appStatus;
        }
    }


    /**
     * equals and hashCode dereference packageName, so it must be non-null on any instance compared
     * or hashed.
     */
    public final String packageName;
    /**
     * The counters and flags are public and mutable, and callers reset them in place. hashCode
     * covers them, so an instance changed after being put in a hash-based collection can no longer
     * be found there.
     */
    public int installCount;
    public int uninstallCount;
    public int crashedCount;
    public int anrCount;
    /**
     * These defaults match the Builder's defaults.
     */
    public AppStatus appStatus = AppStatus.DEFAULT;
    public boolean isEnabledInstall = true;
    public boolean isEnabledUninstall = true;
    public boolean isMDMInstall = false;

    /**
     * Reads in the exact order writeToParcel writes: one string, four ints, the status code, then
     * three bytes. Only a byte value of 1 reads as true.
     */
    public AppPropertyInfo(Parcel in){
        this.packageName = in.readString();
        this.installCount = in.readInt();
        this.uninstallCount = in.readInt();
        this.crashedCount = in.readInt();
        this.anrCount = in.readInt();
        // An unknown code throws here, and the whole parcel read fails.
        this.appStatus = AppStatus.fromRaw(in.readInt());
        this.isEnabledInstall = (in.readByte() == 1);
        this.isEnabledUninstall = (in.readByte() == 1);
        this.isMDMInstall = (in.readByte() == 1);

    }

    /**
     * No argument is checked. appStatus must be non-null, or hashCode and writeToParcel throw.
     */
    public AppPropertyInfo(String packageName,
                           int installCount, int uninstallCount,
                           int crashedCount, int anrCount,
                           AppStatus appStatus,
                           boolean isEnabledInstall, boolean isEnabledUninstall, boolean isMDMInstall) {
        this.packageName = packageName;
        this.installCount = installCount;
        this.uninstallCount = uninstallCount;
        this.crashedCount = crashedCount;
        this.anrCount = anrCount;
        this.appStatus = appStatus;
        this.isEnabledInstall = isEnabledInstall;
        this.isEnabledUninstall = isEnabledUninstall;
        this.isMDMInstall = isMDMInstall;
    }

    /**
     * build creates a new instance each time, so one builder can produce several independent
     * records.
     */
    private AppPropertyInfo(Builder builder) {
        packageName = builder.packageName;
        installCount = builder.installCount;
        uninstallCount = builder.uninstallCount;
        crashedCount = builder.crashedCount;
        anrCount = builder.anrCount;
        appStatus = builder.appStatus;
        isEnabledInstall = builder.isEnabledInstall;
        isEnabledUninstall = builder.isEnabledUninstall;
        isMDMInstall = builder.isMDMInstall;
    }

    /**
     * Every counter takes part, so two snapshots of the same package differ once any count
     * changes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppPropertyInfo that = (AppPropertyInfo) o;

        if (installCount != that.installCount) return false;
        if (uninstallCount != that.uninstallCount) return false;
        if (crashedCount != that.crashedCount) return false;
        if (anrCount != that.anrCount) return false;
        if (appStatus != that.appStatus) return false;
        if (isEnabledInstall != that.isEnabledInstall) return false;
        if (isEnabledUninstall != that.isEnabledUninstall) return false;
        if (isMDMInstall != that.isMDMInstall) return false;
        return packageName.equals(that.packageName);
    }

    /**
     * An enum's hashCode is identity-based, so this value is not stable across processes and must
     * not be persisted.
     */
    @Override
    public int hashCode() {
        int result = packageName.hashCode();
        result = 31 * result + installCount;
        result = 31 * result + uninstallCount;
        result = 31 * result + crashedCount;
        result = 31 * result + anrCount;
        result = 31 * result + appStatus.hashCode();
        result = 31 * result + (isEnabledInstall ? 1 : 0);
        result = 31 * result + (isEnabledUninstall ? 1 : 0);
        result = 31 * result + (isMDMInstall ? 1 : 0);
        return result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every field, so callers can change a few and build a new record without touching the
     * original.
     */
    public static Builder newBuilder(AppPropertyInfo copy) {
        Builder builder = new Builder();
        builder.packageName = copy.packageName;
        builder.installCount = copy.installCount;
        builder.uninstallCount = copy.uninstallCount;
        builder.crashedCount = copy.crashedCount;
        builder.anrCount = copy.anrCount;
        builder.appStatus = copy.appStatus;
        builder.isEnabledInstall = copy.isEnabledInstall;
        builder.isEnabledUninstall = copy.isEnabledUninstall;
        builder.isMDMInstall = copy.isMDMInstall;
        return builder;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeInt(this.installCount);
        dest.writeInt(this.uninstallCount);
        dest.writeInt(this.crashedCount);
        dest.writeInt(this.anrCount);
        // The explicit status code is written, not the ordinal, so reordering the enum constants
        // does not change the wire value.
        dest.writeInt(this.appStatus.getStatus());
        dest.writeByte((byte) (this.isEnabledInstall ? 1 : 0));
        dest.writeByte((byte) (this.isEnabledUninstall ? 1 : 0));
        dest.writeByte((byte) (this.isMDMInstall ? 1 : 0));

    }


    public static final Parcelable.Creator<AppPropertyInfo> CREATOR = new Parcelable.Creator<AppPropertyInfo>() {
        @Override
        public AppPropertyInfo createFromParcel(Parcel in) {
            return new AppPropertyInfo(in);
        }

        @Override
        public AppPropertyInfo[] newArray(int size) {
            return new AppPropertyInfo[size];
        }
    };




    @Override
    public String toString() {
        return "AppPropertyInfo{" +
                "packageName='" + packageName + '\'' +
                ", installCount=" + installCount +
                ", uninstallCount=" + uninstallCount +
                ", crashedCount=" + crashedCount +
                ", anrCount=" + anrCount +
                ", appStatus=" + appStatus +
                ", isEnabledInstall=" + isEnabledInstall +
                ", isEnabledUninstall=" + isEnabledUninstall +
                ", isMDMInstall=" + isMDMInstall +
                '}';
    }



    /**
     * {@code AppPropertyInfo} builder static inner class.
     */
    public static final class Builder {
        private String packageName;
        private int installCount;
        private int uninstallCount;
        private int crashedCount;
        private int anrCount;
        /**
         * These builder defaults mirror the field initializers of the outer class.
         */
        private AppStatus appStatus = AppStatus.DEFAULT;
        private boolean isEnabledInstall = true;
        private boolean isEnabledUninstall = true;
        private boolean isMDMInstall = false;

        /**
         * Obtain instances through newBuilder.
         */
        private Builder() {
        }

        /**
         * Sets the {@code packageName} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code packageName} to set
         * @return a reference to this Builder
         */
        public Builder withPackageName(String val) {
            packageName = val;
            return this;
        }

        /**
         * Sets the {@code installCount} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code installCount} to set
         * @return a reference to this Builder
         */
        public Builder withInstallCount(int val) {
            installCount = val;
            return this;
        }

        /**
         * Sets the {@code uninstallCount} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code uninstallCount} to set
         * @return a reference to this Builder
         */
        public Builder withUninstallCount(int val) {
            uninstallCount = val;
            return this;
        }

        /**
         * Sets the {@code crashedCount} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code crashedCount} to set
         * @return a reference to this Builder
         */
        public Builder withCrashedCount(int val) {
            crashedCount = val;
            return this;
        }

        /**
         * Sets the {@code anrCount} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code anrCount} to set
         * @return a reference to this Builder
         */
        public Builder withAnrCount(int val) {
            anrCount = val;
            return this;
        }

        /**
         * Sets the {@code appStatus} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code appStatus} to set
         * @return a reference to this Builder
         */
        public Builder withAppStatus(AppStatus val) {
            appStatus = val;
            return this;
        }

        /**
         * Sets the {@code isEnabledInstall} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code isEnabledInstall} to set
         * @return a reference to this Builder
         */
        public Builder withIsEnabledInstall(boolean val) {
            isEnabledInstall = val;
            return this;
        }

        /**
         * Sets the {@code isEnabledUninstall} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code isEnabledUninstall} to set
         * @return a reference to this Builder
         */
        public Builder withIsEnabledUninstall(boolean val) {
            isEnabledUninstall = val;
            return this;
        }

        /**
         * Sets the {@code isMDMInstall} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code isMDMInstall} to set
         * @return a reference to this Builder
         */
        public Builder withIsMDMInstall(boolean val) {
            isMDMInstall = val;
            return this;
        }

        /**
         * Returns a {@code AppPropertyInfo} built from the parameters previously set.
         *
         * @return a {@code AppPropertyInfo} built with parameters of this {@code AppPropertyInfo.Builder}
         */
        public AppPropertyInfo build() {
            // Nothing is validated here. packageName is still null unless it was set.
            return new AppPropertyInfo(this);
        }
    }
}
