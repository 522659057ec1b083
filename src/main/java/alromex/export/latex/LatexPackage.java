/*
 * Each constant names its root package: GNOS returns itself, while IGO and BGJ return IGO.
 */
package alromex.export.latex;

public enum LatexPackage {
    IGO, BGJ,
    GNOS {
        @Override
        public LatexPackage rootPackage() {
            return LatexPackage.GNOS;
        }
    };

    public LatexPackage rootPackage() {
        return IGO;
    }
}
