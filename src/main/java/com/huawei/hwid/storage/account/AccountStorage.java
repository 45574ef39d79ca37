// Reads and writes the account list as XML in a file of the app's files directory.
package com.huawei.hwid.storage.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.util.log.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The file is an <accounts> element with one <account> element per account and each field as an
 * attribute; writeAccounts produces exactly what readAccounts parses, with absent attributes
 * standing for null fields.
 */
public final class AccountStorage {
    private static final String TAG = "AccountStorage";

    private AccountStorage() {
    }

    // needBind: only accounts that hold a service token (bound to the server) are returned.
    public static ArrayList<HwAccount> readAccounts(String fileName, Context context, boolean needBind) {
        // The result is never null: a missing file, an empty file or a parse failure gives
        // whatever was collected up to that point, possibly nothing.
        ArrayList<HwAccount> accounts = new ArrayList<>();
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists() || file.length() == 0) {
            return accounts;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks every parser event and acts only on start tags named account, so other
            // elements and nesting are skipped.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG || !"account".equals(parser.getName())) {
                    continue;
                }
                HwAccount account = new HwAccount();
                account.setAccountName(parser.getAttributeValue(null, "accountName"));
                account.setUserId(parser.getAttributeValue(null, "userId"));
                account.setServiceToken(parser.getAttributeValue(null, "serviceToken"));
                account.setDeviceId(parser.getAttributeValue(null, "deviceId"));
                account.setDeviceType(parser.getAttributeValue(null, "deviceType"));
                account.setAppId(parser.getAttributeValue(null, "appId"));
                String siteId = parser.getAttributeValue(null, "siteId");
                // An absent or empty siteId becomes 0; a non-numeric one throws
                // NumberFormatException, which the catch below turns into a return of the accounts
                // read before it.
                account.setSiteId(TextUtils.isEmpty(siteId) ? 0 : Integer.parseInt(siteId));
                // needBind false keeps every account; true keeps only accounts with a non-empty
                // service token.
                if (!needBind || !TextUtils.isEmpty(account.getServiceToken())) {
                    accounts.add(account);
                }
            }
        } catch (Exception e) {
            // Only the exception's class name is logged; the accounts parsed before the failure
            // are still returned.
            LogUtil.error(TAG, "readAccounts failed: " + e.getClass().getSimpleName(), true);
        }
        return accounts;
    }

    // overwrite=false merges into the stored list: an account with the same user id is replaced.
    public static void writeAccounts(Context context, String fileName, ArrayList<HwAccount> accounts,
            boolean overwrite) throws IOException {
        // overwrite=true starts empty, so the file ends up holding only the given accounts; false
        // starts from every stored account, unbound ones included, since needBind is false here.
        ArrayList<HwAccount> all = overwrite ? new ArrayList<>() : readAccounts(fileName, context, false);
        if (accounts != null) {
            for (HwAccount account : accounts) {
                // Goes backwards so each removal leaves the unvisited indexes intact. Stored
                // [A(u1), B(u2)] plus new [C(u1)] gives [B, C], so a replaced account moves to the
                // end; TextUtils.equals also lets a null user id match another null one.
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(all.get(i).getUserId(), account.getUserId())) {
                        all.remove(i);
                    }
                }
                all.add(account);
            }
        }
        // FileOutputStream truncates the file and the whole list is written again; an IOException
        // from writing goes to the caller.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "accounts");
            for (HwAccount account : all) {
                serializer.startTag(null, "account");
                attribute(serializer, "accountName", account.getAccountName());
                attribute(serializer, "userId", account.getUserId());
                attribute(serializer, "serviceToken", account.getServiceToken());
                attribute(serializer, "deviceId", account.getDeviceId());
                attribute(serializer, "deviceType", account.getDeviceType());
                attribute(serializer, "appId", account.getAppId());
                // siteId is always written, so a read after a write gets the same int back.
                attribute(serializer, "siteId", String.valueOf(account.getSiteId()));
                serializer.endTag(null, "account");
            }
            serializer.endTag(null, "accounts");
            serializer.endDocument();
        }
    }

    private static void attribute(XmlSerializer serializer, String name, String value) throws IOException {
        // A null field gets no attribute, which readAccounts reads back as null because
        // getAttributeValue answers null for a missing attribute.
        if (value != null) {
            serializer.attribute(null, name, value);
        }
    }
}
