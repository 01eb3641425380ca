package net.zalvovan.m.billing.raven.refer;

public enum StoreType {
    GOOGLE_PLAY("googleplay"),
    DUMMY("dummy");

    private final String type;

    StoreType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
