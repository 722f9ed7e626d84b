/*
 * Checks the profile remoting objects against a database emptied once before all tests, calling
 * each Rm with real login strings and asserting its result codes: 0 on success, 417 for rejected
 * input and 403 for a refused caller. Two users, "fan" and "pal", are created once and shared by
 * every test, together with their numeric ids. Tests run in no set order, so each count assertion
 * depends only on rows its own test adds or on rows other tests remove again.
 */
package com.cybefen.profile;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.profile.FavoriteRm;
import com.cybefen.remoting.profile.FavoriteSetRm;
import com.cybefen.remoting.profile.FriendRm;
import com.cybefen.remoting.profile.InteractionRm;
import com.cybefen.remoting.profile.ProfileRm;
import com.cybefen.remoting.profile.ResumeRm;

import net.tekinfo.remoting.Result;

/**
 * Favorites, profile, resume, friends and interactions through the Rms, with real logins.
 */
public class ProfileRmTest {

    private static String user;
    private static String other;
    private static String userId;
    private static String otherId;

    @BeforeClass
    public static void setUp() throws Exception {
        // Emptying these tables makes the later counts exact: the favorite list of a fresh set
        // must read "2" and the profile list "1".
        Logins.clear("favorite", "favorite_set", "friend", "profile", "resume", "interaction");
        user = Logins.user("fan", 0);
        other = Logins.user("pal", 0);
        // Friend rows take numeric user ids rather than login strings, so the id is read from the
        // user table and turned into text for the request hash.
        userId = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'fan'");
        otherId = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'pal'");
    }

    @Test
    public void aFavoriteSetKeepsNamedFavorites() {
        String set = id(new FavoriteSetRm().addInfo(user, IP, hash("my", "1", "favorite_set_name", "收藏"), null));
        FavoriteRm rm = new FavoriteRm();
        id(rm.addInfo(user, IP, hash("favorite_set_id", set, "favorite_name", "a", "favorite_url", "http://a.example"), null));
        id(rm.addInfo(user, IP, hash("favorite_set_id", set, "favorite_name", "b", "favorite_url", "http://b.example"), null));
        // An empty favorite name is refused with 417 and a "cannot be empty" message, and the row
        // is not stored.
        Result empty = rm.addInfo(user, IP, hash("favorite_set_id", set, "favorite_name", "", "favorite_url", "http://c.example"), null);
        assertEquals(417, empty.getCode());
        assertTrue(empty.getMessage(), empty.getMessage().contains("不能为空"));
        // The list value is the number of favorites in the set, which is 2 because the empty-named
        // one was rejected.
        assertEquals("2", rm.getList(user, IP, hash("favorite_set_id", set), null, "list").getValue());
    }

    @Test
    public void aFolderForFollowersIsNotOpenToEveryone() throws Exception {
        FavoriteSetRm sets = new FavoriteSetRm();
        // Status 1 and status 2 sets are created by the owner, so their visibility to another user
        // can be compared side by side.
        String focus = id(sets.addInfo(user, IP, hash("my", "1", "favorite_set_name", "关注可见", "favorite_set_status", "1"), null));
        String open = id(sets.addInfo(user, IP, hash("my", "1", "favorite_set_name", "公开", "favorite_set_status", "2"), null));
        String stranger = Logins.user("stranger", 0);
        // A third login reading the status 1 set gets 403, while the status 2 set answers 0.
        assertEquals(403, new FavoriteRm().getList(stranger, IP, hash("favorite_set_id", focus), null, "list").getCode());
        assertEquals(0, new FavoriteRm().getList(stranger, IP, hash("favorite_set_id", open), null, "list").getCode());
    }

    @Test
    public void theSameFriendIsAddedOnce() {
        FriendRm rm = new FriendRm();
        id(rm.addInfo(user, IP, hash("friend_owner", userId, "friend_other", otherId), null));
        // Adding the same owner and other pair a second time returns 417 with an "already exists"
        // message.
        Result again = rm.addInfo(user, IP, hash("friend_owner", userId, "friend_other", otherId), null);
        assertEquals(417, again.getCode());
        assertTrue(again.getMessage(), again.getMessage().contains("已经存在"));
    }

    @Test
    public void profileResumeAndInteractionAreKept() {
        id(new ProfileRm().addInfo(user, IP, hash("profile_name", "简介"), null));
        id(new ResumeRm().addInfo(user, IP, hash("resume_name", "简历"), null));
        id(new InteractionRm().addInfo(user, IP, hash("interaction_name", "你好"), null));
        // The count stays 1 even when the owner test runs first, because that test removes its own
        // profile.
        assertEquals("1", new ProfileRm().getList(user, IP, hash(), null, "list").getValue());
        // A string that no login produced is refused with 403 before anything is stored.
        assertEquals(403, new ProfileRm().addInfo("no-login", IP, hash("profile_name", "x"), null).getCode());
    }

    @Test
    public void onlyItsOwnerEditsAProfileOrAResume() {
        String profile = id(new ProfileRm().addInfo(user, IP, hash("profile_name", "我的简介"), null));
        // Another login may not edit the profile, but its owner may, and may then remove it.
        assertEquals(403, new ProfileRm().setInfo(other, IP, hash("profile_id", profile, "profile_name", "他的"), null).getCode());
        assertEquals(0, new ProfileRm().setInfo(user, IP, hash("profile_id", profile, "profile_name", "新简介"), null).getCode());
        assertEquals(0, new ProfileRm().removeInfo(user, IP, hash("profile_id", profile)).getCode());
        String resume = id(new ResumeRm().addInfo(user, IP, hash("resume_name", "我的简历"), null));
        assertEquals(403, new ResumeRm().setInfo(other, IP, hash("resume_id", resume, "resume_name", "他的"), null).getCode());
        assertEquals(0, new ResumeRm().removeInfo(user, IP, hash("resume_id", resume)).getCode());
    }
}
