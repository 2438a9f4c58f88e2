/*
 * A plain mutable holder for the two strings. Both start null and change only through setPn and
 * setOpt, so callers must set them before reading.
 */
package c.r.x.adp.a2;

/**
 * The package name (pn) and option (opt) read ahead from an S2S answer: when that package is
 * installed, opt picks the alternative the answer carries for it.
 */
final class PnOptResult {

    private XItlAdapter adapter;
    private String pn;
    private String opt;

    PnOptResult(XItlAdapter adapter) {
        this.adapter = adapter;
    }

    final String getPn() {
        return pn;
    }

    final void setPn(String pn) {
        this.pn = pn;
    }

    final String getOpt() {
        return opt;
    }

    final void setOpt(String opt) {
        this.opt = opt;
    }
}
