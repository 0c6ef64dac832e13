// Stand-in for Pangle's ad request (AdSlot and its Builder).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private int imgWidth, imgHeight;
    private float expressWidth, expressHeight;

    /**
     * Unlike Pangle's AdSlot, only the code id can be read back here.
     */
    public String getCodeId() { return codeId; }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }

        public Builder setImageAcceptedSize(int width, int height) { slot.imgWidth = width; slot.imgHeight = height; return this; }

        public Builder setExpressViewAcceptedSize(float width, float height) { slot.expressWidth = width; slot.expressHeight = height; return this; }

        public AdSlot build() { return slot; }
    }
}
