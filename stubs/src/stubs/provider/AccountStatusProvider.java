// Stand-in for the account service's status provider (authority com.huawei.hwid.api.provider):
// one row with column "accountstatus", "1" while AccountStorage holds an account, else "0".
package stubs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.huawei.hwid.storage.account.AccountStorage;

public class AccountStatusProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!"hwid_account_status".equals(uri.getLastPathSegment())) {
            return null;
        }
        boolean hasAccount = !AccountStorage.readAccounts("accounts.xml", getContext(), false).isEmpty();
        MatrixCursor cursor = new MatrixCursor(new String[] {"accountstatus"});
        cursor.addRow(new Object[] {hasAccount ? "1" : "0"});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
