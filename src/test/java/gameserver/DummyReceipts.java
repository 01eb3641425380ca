package gameserver;

/** Test-only: has the pay server stand-in count the dummy store's receipts as paid (or unpaid again). */
public class DummyReceipts {
    public static void paid(boolean paid) {
        BillingRoutes.dummyPaid = paid;
    }
}
