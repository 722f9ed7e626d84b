/*
 * Exercises contact cards end to end through ContactRm, ContactTelephoneRm, ContactEmailRm and
 * ContactAddressRm, with tokens from Logins.user, and checks the result codes, index counts and
 * database rows they leave. One test builds a card with two telephones, an email and an address
 * and then searches for it. One checks that a second user can neither read nor list someone else's
 * card, nor add a card on their behalf. One links a mobile number to a user and sends an SMS
 * through SmsServlet, expecting a queued reply that carries the card's telephone number.
 */
package com.cybefen.contact;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.cybefen.Http;
import com.cybefen.Logins;
import com.cybefen.remoting.contact.ContactAddressRm;
import com.cybefen.remoting.contact.ContactEmailRm;
import com.cybefen.remoting.contact.ContactRm;
import com.cybefen.remoting.contact.ContactTelephoneRm;

import net.tekinfo.servlet.SmsServlet;
import net.tekinfo.system.TekInfo;

/**
 * Contact cards through the Rms, with a token of a real login.
 */
public class ContactRmTest {

    @Test
    public void aCardWithTelephonesEmailAndAddressIsIndexed() throws Exception {
        // Empties the four contact tables first, so the index counts asserted below depend only on
        // rows this test adds.
        Logins.clear("contact", "contact_telephone", "contact_email", "contact_address");
        String user = Logins.user("card", 0);
        // Logins.count is used here to read a single value, the user's id, and the empty-string
        // prefix turns it into the String that hash expects.
        String userId = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'card'");
        String contact = id(new ContactRm().addInfo(user, IP, hash("contact_objectName", "User", "contact_objectId", userId,
                "contact_owner", userId, "contact_name", "张三"), null));
        // An object name of "Nothing" is refused with 403 even for a logged-in user, so the card
        // must be attached to a known object type such as User.
        assertEquals(403, new ContactRm().addInfo(user, IP, hash("contact_objectName", "Nothing", "contact_name", "x"),
                null).getCode());
        id(new ContactTelephoneRm().addInfo(user, IP, hash("contact_id", contact, "telephone_type", "1",
                "telephone_number", "13800000001"), null));
        id(new ContactTelephoneRm().addInfo(user, IP, hash("contact_id", contact, "telephone_type", "2",
                "telephone_areacode", "10", "telephone_number", "88886666"), null));
        id(new ContactEmailRm().addInfo(user, IP, hash("contact_id", contact, "email_address", "z@example.com"), null));
        id(new ContactAddressRm().addInfo(user, IP, hash("contact_id", contact, "address_street", "东城区"), null));
        // The index value is the row count: two telephones were added to this card, one mobile and
        // one with an area code, so "2" is expected.
        assertEquals("2", new ContactTelephoneRm().getIndex(user, IP, hash("contact_id", contact), null, null, false, 0, 10)
                .getValue());
        // The keyword "张" matches the card named "张三" made above, giving a count of "1" among
        // cards whose object name is User.
        assertEquals("1", new ContactRm().getIndex(user, IP, hash("contact_objectName", "User"), "张", null, false, 0, 10)
                .getValue());
    }

    @Test
    public void aNormalUserNeitherAddsCardsForOthersNorReadsCardsForManagers() throws Exception {
        String owner = Logins.user("cardowner", 0);
        String ownerId = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'cardowner'");
        String other = Logins.user("cardother", 0);
        // The card is created with contact_property "2", which sets up the refusals that follow
        // for a user who is not the owner.
        String contact = id(new ContactRm().addInfo(owner, IP, hash("contact_objectName", "User", "contact_objectId", ownerId,
                "contact_owner", ownerId, "contact_name", "王五", "contact_property", "2"), null));
        assertEquals(403, new ContactRm().readInfo(other, IP, hash("contact_id", contact)).getCode());
        ContactTelephoneRm telephones = new ContactTelephoneRm();
        assertEquals(403, telephones.getList(other, IP, hash("contact_id", contact), null, "list").getCode());
        // The same listing that is refused to the other user succeeds, with code 0, for a user
        // created with the value 4 instead of 0.
        assertEquals(0, telephones.getList(Logins.user("cardmanager", 4), IP, hash("contact_id", contact), null, "list").getCode());
        // Adding a card whose owner is someone else's id is refused with 403, even though the same
        // fields succeed for that owner.
        assertEquals(403, new ContactRm().addInfo(other, IP, hash("contact_objectName", "User", "contact_objectId", ownerId,
                "contact_owner", ownerId, "contact_name", "冒名"), null).getCode());
    }

    @Test
    public void anSmsFromAUsersMobileIsAnsweredWithTheCard() throws Exception {
        // Pairs the keyword LXR, which the SMS text below begins with, with the ContactAnswer
        // class, before the servlet handles the message.
        System.setProperty("tekinfo.mobile.answer", "LXR:com.cybefen.contact.ContactAnswer");
        // Clears only the queue and account rows for this mobile number, so the count at the end
        // sees only the reply to this SMS.
        Logins.clear("message_queue WHERE message_queue_number = '13900000009'",
                "mobile_account WHERE mobile_account_number = '13900000009'");
        String user = Logins.user("texter", 0);
        String userId = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'texter'");
        String contact = id(new ContactRm().addInfo(user, IP, hash("contact_objectName", "User", "contact_objectId", userId,
                "contact_owner", userId, "contact_name", "李四"), null));
        id(new ContactTelephoneRm().addInfo(user, IP, hash("contact_id", contact, "telephone_type", "2",
                "telephone_areacode", "10", "telephone_number", "66668888"), null));
        // Links the number to the user with status 0 by direct SQL, so the servlet can resolve the
        // sender of the SMS to this user.
        TekInfo.getInstance().getConnection().createStatement().execute("INSERT INTO mobile_account (mobile_account_user,"
                + " mobile_account_number, mobile_account_status) VALUES (" + userId + ", '13900000009', 0)");
        Http.call(new SmsServlet(), null, "action", "receive", "from", "13900000009", "to", "10690000", "text", "LXR 李四 TEL");
        // Exactly one queued message for the sender must contain 66668888, the number stored on
        // the card, which proves the reply was built from the card.
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM message_queue WHERE message_queue_number = '13900000009'"
                + " AND message_queue_message LIKE '%66668888%'"));
    }
}
