package alromex.gui;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicStyle;
import alromex.gui.view.PaintArea;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.BoardExtra;
import net.alromex.sgf.view.Diagram;

/**
 * PRINT: writes the diagrams of the view's game to the file media of the diagram generation
 * (PDF), one document per diagram: the first from the root, then one for each print break (FG).
 * Diagram 1 goes to the chosen file, each further one to the same name with its number before the
 * extension.
 */
class PrintAction extends ActionBase {
    private final EditActions actions;

    PrintAction(EditActions actions) {
        super("PRINT");
        this.actions = actions;
    }

    @Override
    public boolean canDo() {
        return actions.getGameView() != null && actions.getGameView().getGame() != null;
    }

    @Override
    public void doIt(ActionEvent e) {
        String ext = media().getConfiguration().getDefaultExtension();
        JFileChooser fc = new JFileChooser(UserSettings.getSettings().getString(FileOperations.LAST_DIR, null));
        fc.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
        if (fc.showSaveDialog(actions.getGameView().getParent()) != JFileChooser.APPROVE_OPTION)
            return;
        File f = fc.getSelectedFile();
        f = f.getName().contains(".") ? f : new File(f.getPath() + "." + ext);
        try {
            write(f);
        } catch (IOException | UncheckedIOException ex) {
            JOptionPane.showMessageDialog(actions.getGameView().getParent(), MessageFormat.format(
                Utilities.getString("FILE_WRITE_ERROR"), f, ex.getMessage()), GuiUtil.name, JOptionPane.ERROR_MESSAGE);
        }
    }

    private static Media media() {
        MediaFactory mf = MediaFactory.getFactory();
        return mf.getMediaById(mf.getExportGenerationById(MediaFactory.GENERATION_DIAGRAM)
            .getAllExportMedias().iterator().next());
    }

    /**
     * The game's print diagrams: the first from the root, then one for each print break.
     */
    List<Diagram> diagrams() {
        GameView v = actions.getGameView();
        Game g = v.getGame();
        LinkedHashSet<Node> starts = new LinkedHashSet<>();
        starts.add(g.getRootNode());
        starts.addAll(g.getDiagramNodes());
        List<Diagram> l = new ArrayList<>();
        for (Node n : starts)
            l.add(v.createPrintDiagram(g, n, g.findFigureEnd(n)));
        return l;
    }

    /**
     * Paints each diagram with the print style and saves it to f, or for diagram n > 1 to f's
     * name with n before the extension.
     */
    void write(File f) throws IOException {
        GraphicStyle style = new GraphicStyle(GraphicStyle.STYLE_PRINT);
        BoardMetrics met = new BoardMetrics();
        met.setOptions(UserSettings.getSettings().getBoardOptions());
        met.setFitToArea(false);
        met.setPlainBoard(false);
        met.setBw(style.isBw());
        met.setGrid(style.getVectorGrid());
        String name = f.getName();
        int dot = name.lastIndexOf('.'), nro = 0;
        Media media = media();
        for (Diagram d : diagrams()) {
            File out = ++nro == 1 ? f : new File(f.getParentFile(), name.substring(0, dot) + nro + name.substring(dot));
            MediaContext mc = media.createContext();
            met.layout(mc, d, 0, 0);
            PaintArea page = met.findArea(PaintArea.AREA_PAGE);
            try (OutputStream os = new FileOutputStream(out)) {
                mc.setStream(os);
                mc.startPaint(page.getWidth(), page.getHeight());
                met.paint(mc, new BoardExtra());
                mc.endPaint();
            }
        }
    }
}
