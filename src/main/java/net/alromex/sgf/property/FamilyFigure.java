/*
 * Converts figure properties between raw SGF values and a ValueFigure, through one shared
 * instance. readProperty reads only the first value of FG, PM, MN and GWRIEXP, while VW passes all
 * its values on as points; writeValue rebuilds the FG flags and title and GWRIEXP only for a
 * figure start, and PM, VW and MN when set.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.view.DiagramElements;

/**
 * Figures (diagrams): FG[flags:title], PM, VW, MN and the export name (GWRIEXP). FG flag bits:
 * 1 coordinates, 2 title, 4 exceptions, 0x100 remove captured stones, 0x200 handicap points.
 */
public class FamilyFigure extends GenericPropertyFamily {
  private static final long serialVersionUID = 1L;
  private static final FamilyFigure family = new FamilyFigure();

  private FamilyFigure() {
    super("Figure", 1, "FG", "PM", "VW", "MN", "GWRIEXP");
  }

  public static FamilyFigure getFamilyFigure() {
    return family;
  }

  @Override
  public FamilyValue createValue() {
    return new ValueFigure();
  }

  @Override
  public void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors) {
    ValueFigure vf = (ValueFigure) val;
    String v = raw.isEmpty() ? "" : raw.get(0);
    // The number comes from the part before the first colon, so FG[259:Fig 1] gives flags 259 =
    // 0x100 + 2 + 1 (remove captured, title, coordinates) and the title Fig 1.
    Double num = SgfNumber.parse(v.indexOf(':') < 0 ? v : v.substring(0, v.indexOf(':')));
    switch (id) {
    case "FG":
      vf.setStartFigure(true);
      // FG without a number still starts a figure but leaves the flag settings unchanged.
      if (num != null) {
        int f = num.intValue();
        vf.setPrintCoordinates((f & 1) != 0);
        vf.setPrintTitle((f & 2) != 0);
        vf.setPrintExceptions((f & 4) != 0);
        vf.setRemoveCaptured((f & 0x100) != 0);
        vf.setPrintHCPoints((f & 0x200) != 0);
      }
      if (v.indexOf(':') >= 0)
        vf.setDiagramTitle(v.substring(v.indexOf(':') + 1));
      break;
    case "VW":
      // VW with no values or one empty value shows the whole board; any other values go to
      // readPoints.
      vf.setShowWholeBoard(raw.isEmpty() || raw.size() == 1 && v.isEmpty());
      if (!vf.getShowWholeBoard())
        vf.setViewedPoints(readPoints(g, id, raw, errors));
      break;
    case "GWRIEXP":
      vf.setStartFigure(true);
      vf.setExportName(v);
      break;
    default:
      // MN and PM need a number; otherwise a warning is added and nothing changes.
      if (num == null) {
        errors.add(warning(id, v));
      } else if (id.equals("MN")) {
        vf.setNewNumber(num.intValue());
      } else {
        vf.setPrintNumbersSGF(num.intValue());
        // Records that PM was present, so writeValue writes it back even when it equals the
        // default.
        vf.getTextValues().put("PM", "");
      }
    }
  }

  @Override
  public void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out) {
    ValueFigure vf = (ValueFigure) val;
    if (vf.isStartFigure()) {
      int f = (vf.isPrintCoordinates() ? 1 : 0) | (vf.isPrintTitle() ? 2 : 0) | (vf.isPrintExceptions() ? 4 : 0)
          | (vf.isRemoveCaptured() ? 0x100 : 0) | (vf.isPrintHCPoints() ? 0x200 : 0);
      // Without a title, without removal of captured stones and with the default elements, FG is
      // written empty and the flag bits are left out.
      boolean plain = vf.getDiagramTitle().isEmpty() && !vf.isRemoveCaptured()
          && vf.getElements().equals(new DiagramElements(1));
      // With the title Fig 1 and coordinates and title printed, f is 1 | 2 = 3 and FG[3:Fig 1] is
      // written.
      out.put("FG", List.of(plain ? "" : f + ":" + vf.getDiagramTitle()));
      if (!vf.getExportName().isEmpty())
        out.put("GWRIEXP", List.of(vf.getExportName()));
    }
    if (vf.getTextValues().containsKey("PM") || vf.getPrintNumbersSGF() != ValueFigure.SGF_PRINT_NUMBER_MOD)
      out.put("PM", List.of(Integer.toString(vf.getPrintNumbersSGF())));
    if (vf.getShowWholeBoard())
      out.put("VW", List.of(""));
    else if (vf.getView() != null) {
      List<String> l = new ArrayList<String>();
      for (BoardView b : vf.getView())
        l.add(b.getPosition().toSGFPos());
      out.put("VW", l);
    }
    if (vf.getNewNumber() != null)
      out.put("MN", List.of(vf.getNewNumber().toString()));
  }
}
