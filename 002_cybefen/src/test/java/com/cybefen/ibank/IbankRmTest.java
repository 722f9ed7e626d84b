/*
 * Tests banks, currencies, accounts, vouchers and VAT qualifications through the ibank Rms and
 * VATQualificationRm, plus IbankVoucher.Pay directly. setUp clears the tables, creates a user with
 * the value 0x02, one bank and the currencies CNY, HDW and HDWC, and keeps the token and bank id
 * in static fields. The account helper returns either a new id or the error message, so tests can
 * assert on both. The tests cover how accounts must be owned, zero and mismatched vouchers,
 * voucher pairing and removal, duplicate, edited, audited and listed VAT qualifications, and a
 * payment that fails and leaves no balance behind.
 */
package com.cybefen.ibank;

import static com.cybefen.Logins.IP;
import static com.cybefen.Logins.hash;
import static com.cybefen.Logins.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cybefen.Logins;
import com.cybefen.remoting.ibank.IbankAccountRm;
import com.cybefen.remoting.ibank.IbankBankRm;
import com.cybefen.remoting.ibank.IbankCurrencyRm;
import com.cybefen.remoting.ibank.IbankVoucherRm;
import com.cybefen.remoting.ibank.VATQualificationRm;
import com.cybefen.remoting.organization.OrganizationRm;

import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.TekInfo;

/**
 * Banks, currencies and accounts, vouchers and VAT qualifications
 * through the Rms, with tokens of real logins.
 */
public class IbankRmTest {

    /**
     * Token of the user who creates the bank, the currencies and every account in this class.
     */
    private static String cs;
    private static String bank;

    @BeforeClass
    public static void setUp() throws Exception {
        Logins.clear("ibank_bank", "ibank_currency", "ibank_account", "ibank_voucher", "vat_qualification", "organization");
        cs = Logins.user("bankcs", 0x02);
        bank = id(new IbankBankRm().addInfo(cs, IP, hash("ibank_bank_name", "系统银行", "ibank_bank_status", "1"), null));
        for (String code : new String[] { "CNY", "HDW", "HDWC" })
            id(new IbankCurrencyRm().addInfo(cs, IP, hash("ibank_currency_code", code, "ibank_currency_name", code,
                    "ibank_currency_status", "1"), null));
    }

    /**
     * Adds an account with the given field pairs as cs; on code 0 it returns the new id, otherwise
     * the error message, so a failing add can be checked with contains.
     */
    private static String account(String... pairs) {
        Result result = new IbankAccountRm().addInfo(cs, IP, hash(pairs), null);
        return result.getCode() == 0 ? id(result) : result.getMessage();
    }

    @Test
    public void vouchersArePairedAndChecked() throws Exception {
        Logins.user("holder", 0);
        String holder = "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'holder'");
        // Giving both ibank_account_organization and ibank_account_expert fails, and the returned
        // message reports that the account's owner is unclear.
        assertTrue(account("ibank_account_bank", bank, "ibank_account_currency", "CNY", "ibank_account_organization", "1",
                "ibank_account_expert", "1").contains("所属不明确"));
        // An account with no owner field is added here and its result is ignored; only the owned
        // CNY and HDW accounts below are used.
        account("ibank_account_bank", bank, "ibank_account_currency", "CNY", "ibank_account_status", "1");
        String cny = account("ibank_account_bank", bank, "ibank_account_currency", "CNY", "ibank_account_owner", holder,
                "ibank_account_status", "1");
        String hdw = account("ibank_account_bank", bank, "ibank_account_currency", "HDW", "ibank_account_owner", holder,
                "ibank_account_status", "1");
        IbankVoucherRm rm = new IbankVoucherRm();
        // An amount of 0 is refused with 417 and a message that it cannot be 0.
        Result zero = rm.addInfo(cs, IP, hash("ibank_voucher_opponent", cny, "ibank_voucher_currency", "CNY",
                "ibank_voucher_amount", "0"), null);
        assertEquals(417, zero.getCode());
        assertTrue(zero.getMessage(), zero.getMessage().contains("不能为0"));
        // A CNY voucher whose opponent is the HDW account is refused with 417, so the voucher
        // currency must match the opponent account.
        assertEquals(417, rm.addInfo(cs, IP, hash("ibank_voucher_opponent", hdw, "ibank_voucher_currency", "CNY",
                "ibank_voucher_amount", "10"), null).getCode());
        String voucher = id(rm.addInfo(cs, IP, hash("ibank_voucher_opponent", cny, "ibank_voucher_currency", "CNY",
                "ibank_voucher_amount", "100"), null));
        // Adding one voucher creates a second row whose relation points back at it, and exactly
        // one such row is expected.
        assertEquals(1, Logins.count("SELECT COUNT(*) FROM ibank_voucher WHERE ibank_voucher_relation = " + voucher));
        // The admin, not cs, removes the voucher.
        assertEquals(0, rm.removeInfo(Logins.login("admin", "admin"), IP, hash("ibank_voucher_id", voucher)).getCode());
    }

    @Test
    public void aVatQualificationIsKeptOnce() throws Exception {
        String owner = Logins.user("taxpayer", 0);
        String org = id(new OrganizationRm().addInfo(owner, IP, hash("organization_name", "纳税人", "organization_type", "1"), null));
        VATQualificationRm rm = new VATQualificationRm();
        // The same fields are added twice; the second add must give 417 with the message about an
        // existing identical taxpayer record.
        String[] vat = { "vat_qualification_name", "纳税人", "vat_qualification_number", "9111", "vat_qualification_account",
                "6222", "vat_qualification_organization", org };
        id(rm.addInfo(owner, IP, hash(vat), null));
        Result again = rm.addInfo(owner, IP, hash(vat), null);
        assertEquals(417, again.getCode());
        assertTrue(again.getMessage(), again.getMessage().contains("已有相同的纳税人信息"));
        // The highest id is taken as the qualification just added, which holds only if no other
        // qualification rows were added after it.
        String own = "" + Logins.count("SELECT MAX(vat_qualification_id) FROM vat_qualification");
        // Saving that record again with its unchanged name returns 0, so the duplicate check does
        // not reject a record for matching itself.
        assertEquals(0, rm.setInfo(owner, IP, hash("vat_qualification_id", own, "vat_qualification_name", "纳税人"), null).getCode());
    }

    @Test
    public void anAuditorAuditsAVatQualification() throws Exception {
        String payer = Logins.user("payer", 0);
        String org = id(new OrganizationRm().addInfo(payer, IP, hash("organization_name", "纳税二", "organization_type", "1"), null));
        VATQualificationRm rm = new VATQualificationRm();
        String vat = id(rm.addInfo(payer, IP, hash("vat_qualification_name", "纳税二", "vat_qualification_number", "9112",
                "vat_qualification_account", "6223", "vat_qualification_organization", org), null));
        // A user created with the value 0x01 sets the status to 10 through the "audit" form of
        // setInfo, and code 0 is expected.
        Result audit = rm.setInfo(Logins.user("auditor", 0x01), IP, hash("vat_qualification_id", vat,
                "vat_qualification_status", "10"), "audit", null);
        assertEquals(audit.getMessage(), 0, audit.getCode());
    }

    @Test
    public void aSellerListsHisOwnVatQualifications() throws Exception {
        String seller = Logins.user("vatseller", 0);
        String org = id(new OrganizationRm().addInfo(seller, IP, hash("organization_name", "卖家", "organization_type", "1"), null));
        VATQualificationRm rm = new VATQualificationRm();
        id(rm.addInfo(seller, IP, hash("vat_qualification_name", "卖家", "vat_qualification_number", "9222",
                "vat_qualification_account", "6333", "vat_qualification_organization", org), null));
        // A seller with no filter sees only their own single qualification.
        assertEquals("1", rm.getList(seller, IP, hash(), null, "list").getValue());
        // Activates the organization by direct SQL before cs adds a second qualification for it.
        execute("UPDATE organization SET organization_status = 10 WHERE organization_id = " + org);
        id(rm.addInfo(cs, IP, hash("vat_qualification_name", "卖家分部", "vat_qualification_number", "9223",
                "vat_qualification_account", "6334", "vat_qualification_organization", org), null));
        // Filtering by the organization shows both qualifications to the seller, including the one
        // cs added.
        assertEquals("2", rm.getList(seller, IP, hash("vat_qualification_organization", org), null, "list").getValue());
    }

    @Test
    public void aPaymentThatTheReceiverCannotTakeIsUndone() throws Exception {
        // The payee account belongs to the user created in setUp (code bankcs) and has no balance
        // set, so its balance starts empty.
        String payee = account("ibank_account_bank", bank, "ibank_account_currency", "HDWC", "ibank_account_owner",
                "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'bankcs'"), "ibank_account_status", "1");
        Logins.user("poor", 0);
        String payer = account("ibank_account_bank", bank, "ibank_account_currency", "HDWC", "ibank_account_owner",
                "" + Logins.count("SELECT user_id FROM user WHERE user_code = 'poor'"), "ibank_account_status", "1");
        // Gives the payer a balance of 100, which is less than the 500 that both vouchers below
        // carry.
        execute("UPDATE ibank_account SET ibank_account_balance = 100 WHERE ibank_account_id = " + payer);
        // Shared start of the insert: a 500 HDWC voucher with method 1 and status 0, linked to an
        // order id that no other test uses; each call appends its debit kind, account and
        // opponent.
        String columns = "INSERT INTO ibank_voucher (ibank_voucher_currency, ibank_voucher_amount, ibank_voucher_method,"
                + " ibank_voucher_status, ibank_voucher_linkName, ibank_voucher_linkId, ibank_voucher_debit, ibank_voucher_account,"
                + " ibank_voucher_opponent) VALUES ('HDWC', 500, 1, 0, 'ProductOrder', 999999, ";
        // The first voucher is the income side on the payee's account, with the payer as opponent.
        execute(columns + IbankVoucher.DEBIT_INCOME + ", " + payee + ", " + payer + ")");
        long paid = Logins.count("SELECT MAX(ibank_voucher_id) FROM ibank_voucher");
        // The second voucher is the borrow side on the payer's account, with the payee as
        // opponent; MAX(id) right after each insert picks up the row just added.
        execute(columns + IbankVoucher.DEBIT_BORROW + ", " + payer + ", " + payee + ")");
        long received = Logins.count("SELECT MAX(ibank_voucher_id) FROM ibank_voucher");
        // Sets each voucher's relation to the other's id: for ids 5 and 6 the sum is 11, so row 5
        // gets 11 - 5 = 6 and row 6 gets 11 - 6 = 5.
        execute("UPDATE ibank_voucher SET ibank_voucher_relation = " + (paid + received) + " - ibank_voucher_id"
                + " WHERE ibank_voucher_id IN (" + paid + ", " + received + ")");
        // Gets the host object that the static IbankVoucher calls below are given.
        Host host = HostManager.getInstance().getHost(null, 0L, null);
        // Pay must return false, because the payer holds 100 against a payment of 500.
        assertFalse(IbankVoucher.Pay(host, IbankVoucher.GetIbankVoucher(host, paid), IbankVoucher.GetIbankVoucher(host, received), null));
        // COALESCE turns a null balance into 0, so the assertion holds whether the payee's balance
        // was never set or was set back to 0.
        assertEquals(0, Logins.count("SELECT COALESCE(ibank_account_balance, 0) FROM ibank_account WHERE ibank_account_id = " + payee));
        // The paid voucher's status must still be 0, its value when inserted.
        assertEquals(0, Logins.count("SELECT ibank_voucher_status FROM ibank_voucher WHERE ibank_voucher_id = " + paid));
    }

    private static void execute(String sql) throws Exception {
        java.sql.Statement statement = TekInfo.getInstance().getConnection().createStatement();
        statement.execute(sql);
        statement.close();
    }
}
