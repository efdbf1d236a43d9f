/*
 * Carries one liker's id, nickname and avatar, written to a Parcel and read back by CREATOR in the
 * same field order.
 */
package com.valvivo.read.square.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user who liked a post; travels as a parcelable list in an Intent.
 */
public class Like implements Parcelable {
    private int userid;
    private String nickname;
    private String headpic;

    public Like(int userid, String nickname, String headpic) {
        this.userid = userid;
        this.nickname = nickname;
        this.headpic = headpic;
    }

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadpic() {
        return headpic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, string must match createFromParcel; reordering one side makes the
        // reads consume the wrong values.
        dest.writeInt(userid);
        dest.writeString(nickname);
        dest.writeString(headpic);
    }

    public static final Creator<Like> CREATOR = new Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the two readString calls fill nickname
            // and then headpic, in write order.
            return new Like(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };
}
