/*
 * Stand-in for the graph view library (no registry serves it): a tool bar that zooms a manager view,
 * fits it to its contents and selects and moves its objects.
 */
package ilog.views.awt;

import javax.swing.JButton;
import javax.swing.JToolBar;

import ilog.views.IlvManagerView;
import ilog.views.interactor.IlvSelectInteractor;

/**
 * Zoom in, zoom out and fit buttons for a view, whose select interactor it installs.
 */
public class IlvManagerViewControlBar extends JToolBar {

    private IlvManagerView view;
    private final IlvSelectInteractor selectInteractor = new IlvSelectInteractor();

    /** Makes the bar; it acts once a view is set. */
    public IlvManagerViewControlBar() {
        setFloatable(false);
        addButton("Zoom In", () -> view.zoom(1.5));
        addButton("Zoom Out", () -> view.zoom(1 / 1.5));
        addButton("Fit", () -> view.fitTransformerToContent());
    }

    private void addButton(String text, Runnable action) {
        JButton b = new JButton(text);
        b.addActionListener(e -> {
            if (view != null) {
                action.run();
            }
        });
        add(b);
    }

    /** Returns the view. */
    public IlvManagerView getView() {
        return view;
    }

    /** Sets the view and installs the select interactor on it. */
    public void setView(IlvManagerView newView) {
        if (view != null) {
            view.setInteractor(null);
        }
        view = newView;
        if (newView != null) {
            newView.setInteractor(selectInteractor);
        }
    }

    /** Returns the select interactor. */
    public IlvSelectInteractor getSelectInteractor() {
        return selectInteractor;
    }
}
