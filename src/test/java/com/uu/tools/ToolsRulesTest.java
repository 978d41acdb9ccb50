package com.uu.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.uu.settings.Resource;

import org.apache.cordova.xiaobo.XiaoBoPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules of the older screens' tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void md5IsThe32DigitLowerCaseHexOfTheUtf8Bytes() {
        MD5 md5 = new MD5();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.md5("abc"));
        assertEquals("0000000018e6137ac2caab16074784a6", md5.md5("jk8ssl"));
        assertEquals("8039d6949c65b8496ca8d06f5b64d4ef", md5.md5("UU电话"));
        assertEquals("0000000018e6137ac2caab16074784a6", XiaoBoPlugin.generateHash("jk8ssl"));
    }

    @Test
    public void thePinyinIsTheFirstReadingOfAChineseCharacterElseTheTextItself() {
        assertEquals("zhang", CoverPinYin.Convert1HZ("张"));
        assertEquals("zhang", CoverPinYin.Convert1HZ("长")); // zhang3 before chang2: the first reading, no tone
        assertEquals("A", CoverPinYin.Convert1HZ("A"));
        assertEquals("#", CoverPinYin.Convert1HZ("#"));
    }

    @Test
    public void aVipDateCountsAsPassedOnlyOnceTheCurrentTimeIsLater() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        assertTrue(Resource.convertDate(format.format(new Date(System.currentTimeMillis() - 86400000L))));
        assertFalse(Resource.convertDate(format.format(new Date(System.currentTimeMillis() + 86400000L))));
        assertFalse(Resource.convertDate(format.format(new Date(System.currentTimeMillis() + 120000L))));
    }

    @Test
    public void aSavedIdShorterThanSixCharactersIsNoAccount() {
        UserInfo user = new UserInfo();
        user.id_of_kc = "12345";
        user.password_of_kc = " pw ";
        user.saveUserInfo(app);
        UserInfo loaded = new UserInfo();
        loaded.loadUserInfo(app);
        assertEquals("", loaded.id_of_kc);
        assertEquals("pw", loaded.password_of_kc);

        user.id_of_kc = "1000001 ";
        user.saveUserInfo(app);
        loaded.loadUserInfo(app);
        assertEquals("1000001", loaded.id_of_kc);
    }

    @Test
    public void anUnreachableServiceIsResultMinus99() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        HttpTools tools = new HttpTools();
        assertEquals(-99, tools.Phonecall("http://mobile.callback.example:2011/mobile/call?", "1000001", "123456", false, "139"));
        assertEquals(-99, tools.Longin("", "1000001", "123456", false).returncode);
    }
}
