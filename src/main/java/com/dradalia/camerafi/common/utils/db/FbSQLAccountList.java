/*
 * Holds one account record (id, name, password, server, domain and a numeric type) as a mutable
 * bean and flattens it into an Android Parcel so it can travel between components. writeToParcel
 * and readFromParcel mirror each other field by field. CREATOR lets the platform rebuild single
 * instances and arrays from a Parcel.
 */
package com.dradalia.camerafi.common.utils.db;

import android.os.Parcel;
import android.os.Parcelable;

public class FbSQLAccountList implements Parcelable {
    private int accountId;
    private String accountName;
    private String accountPassword;
    private String accountServer;
    private String accountDomain;
    private int accountType;


    public FbSQLAccountList(int accountId, String accountName, String accountPassword, String accountServer, String accountDomain, int accountType){
        this.accountId = accountId;
        this.accountName = accountName;
        this.accountPassword = accountPassword;
        this.accountServer = accountServer;
        this.accountDomain = accountDomain;
        this.accountType = accountType;
    }

    /**
     * Rebuilds an instance by delegating to readFromParcel; the parcel's read position must sit at
     * the start of this object's data.
     */
    public FbSQLAccountList(Parcel parcel){
        readFromParcel(parcel);
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public String getAccountServer() {
        return accountServer;
    }

    public void setAccountServer(String accountServer) {
        this.accountServer = accountServer;
    }

    public String getAccountDomain() {
        return accountDomain;
    }

    public void setAccountDomain(String accountDomain) {
        this.accountDomain = accountDomain;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Two ints and four strings are written; null strings are allowed, since Parcel encodes
        // them and readString gives null back.
        parcel.writeInt(accountId);
        parcel.writeString(accountName);
        parcel.writeString(accountPassword);
        parcel.writeString(accountServer);
        parcel.writeString(accountDomain);
        parcel.writeInt(accountType);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, name, password,
     * server, domain, type. Any change to one side has to be mirrored in the other, or every later
     * field is misread.
     */
    private void readFromParcel( Parcel in ) {
        accountId = in.readInt();
        accountName = in.readString();
        accountPassword = in.readString();
        accountServer = in.readString();
        accountDomain = in.readString();
        accountType = in.readInt();
    }

    /**
     * Android looks up this field by the exact name CREATOR when unmarshalling, so it must stay
     * public, static and named this way.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FbSQLAccountList createFromParcel(Parcel in) {
            return new FbSQLAccountList(in);
        }

        // Only allocates the array; its elements stay null until the platform fills them.
        public FbSQLAccountList[] newArray(int size) {
            return new FbSQLAccountList[size];
        }
    };
}
