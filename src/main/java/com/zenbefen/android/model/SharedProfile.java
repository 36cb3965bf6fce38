/*
 * Describes one shared project link, created in one of three shapes: a clone by project code plus
 * host and port, a clone from a token and an in-memory Project, or a public or private share with
 * token, user, server and project details. Each constructor sets the fields it doesn't use to null
 * or -1 so all final fields are assigned. Instances travel as Parcels; the Project reference is
 * never written, so a copy rebuilt from a Parcel always has project null. Equality looks only at
 * token, username, server and port.
 */
package com.zenbefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SharedProfile implements Parcelable {

    public static final Creator<SharedProfile> CREATOR = new Creator<SharedProfile>() {
        @Override
        public SharedProfile createFromParcel(Parcel in) {
            return new SharedProfile(in);
        }

        @Override
        public SharedProfile[] newArray(int size) {
            return new SharedProfile[size];
        }
    };
    public final String token;
    public final String username;
    public final String server;
    public final int port;
    public final Type type;
    public final int projectId;
    public final String projectTitle;
    public final Project project;

    public final String projectCode;

    /**
     * Code-based clone: only projectCode, server and port carry data, and projectId is -1 as the
     * "none" marker.
     */
    public SharedProfile(String projectCode, String host, int port) {
        this.projectCode = projectCode;
        this.type = Type.PROJECT_CLONE;

        this.token = null;
        this.project = null;
        this.projectId = -1;
        this.projectTitle = null;
        this.username = null;

        this.server = host;
        this.port = port;
    }

    /**
     * Token-based clone: project id and title are taken from the given Project, so project must be
     * non-null; server stays null and port is -1.
     */
    public SharedProfile(String token, Project project) {
        this.token = token;
        this.project = project;
        this.projectId = project.getId();
        this.projectTitle = project.getName();
        this.type = Type.PROJECT_CLONE;

        this.username = null;
        this.server = null;
        this.port = -1;
        this.projectCode = null;
    }

    /**
     * The visibility flag picks the share type: true gives PROJECT_SHARE_PUBLIC, false gives
     * PROJECT_SHARE_PRIVATE.
     */
    public SharedProfile(String token, String username,
                         String server, int port,
                         boolean isUserVisible,
                         int projectId, String projectName) {
        this.token = token;

        this.username = username;

        this.projectId = projectId;
        this.projectTitle = projectName;

        this.server = server;
        this.port = port;

        this.type = isUserVisible ? Type.PROJECT_SHARE_PUBLIC : Type.PROJECT_SHARE_PRIVATE;
        this.project = null;
        this.projectCode = null;
    }

    /**
     * Type, project id, title, project and code are ignored, so two code-based clones with the
     * same host and port are equal even when their codes differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharedProfile pairData = (SharedProfile) o;

        if (port != pairData.port) return false;
        if (token != null ? !token.equals(pairData.token) : pairData.token != null) return false;
        if (username != null ? !username.equals(pairData.username) : pairData.username != null) return false;
        return server != null ? server.equals(pairData.server) : pairData.server == null;
    }

    @Override
    public int hashCode() {
        int result = token != null ? token.hashCode() : 0;
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return "SharedProfile{" +
                "token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", server='" + server + '\'' +
                ", port=" + port +
                ", type=" + type +
                ", projectId=" + projectId +
                ", projectTitle='" + projectTitle + '\'' +
                ", project=" + project +
                ", projectCode='" + projectCode + '\'' +
                '}';
    }

    /**
     * Reads fields in the order writeToParcel writes them. The type comes back by ordinal, so
     * reordering the Type constants changes how existing parcels decode; -1 stands for a null
     * type.
     */
    private SharedProfile(Parcel in) {
        token = in.readString();
        username = in.readString();
        server = in.readString();
        port = in.readInt();
        int readType = in.readInt();
        type = readType == -1 ? null : Type.values()[readType];
        projectId = in.readInt();
        projectTitle = in.readString();
        projectCode = in.readString();
        project = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(server);
        dest.writeInt(port);
        // The enum is sent as its ordinal, and -1 marks null, because Parcel has no direct enum
        // write.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(projectId);
        dest.writeString(projectTitle);
        dest.writeString(projectCode);
    }

    /**
     * Order matters: ordinals of these constants are what goes into a Parcel.
     */
    public static enum Type {
        PROJECT_SHARE_PUBLIC, PROJECT_SHARE_PRIVATE, PROJECT_CLONE
    }
}
