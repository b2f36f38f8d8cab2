import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 *
 * Class that contains a list of controls to display one below the other
 *
 */
public final class ControlList extends Widget {

    public Vector controls;  // Vector of controls to display
    public int controlCount;
    public int rowHeight;

    public int nextY;
    public int controlSpacing;
    public Widget focusedControl;  // Control that has focus
    public int focusIndex;  // index of that control in "controls"
    public boolean scrollVisible;

    /** Constructor
     */
    public ControlList(InputManager preInputManager, int preX, int preY, int preWidth, int preHeight) {
        super(preInputManager);
        type = 2;

        controls = null;
        focusIndex = -1;
        controlCount = 0;
        bounds.x = preX;
        bounds.y = preY;
        bounds.width = preWidth;
        bounds.height = preHeight;
        // The header strip for a label is one font line plus 2 pixels, so a 12-pixel font gives a
        // 14-pixel strip.
        rowHeight = preInputManager.font.getHeight() + 2;
        nextY = border;
        controlSpacing = 1;
        scrollVisible = false;
        setLeftCommand(preInputManager.renderer.getLabel(0), 1);
    }

    /**
     * Adding a control that is already in the list does nothing. listIndex records the control's
     * position at insertion time.
     */
    private void addControl(Widget control) {
        System.out.println("SLD_Control.addControl() - in");

        if (controls == null) {
            controls = new Vector();
        }

        if (controls.indexOf(control) != -1) {
            return;
        }

        control.listIndex = controls.size();
        controls.addElement(control);
        control.parent = this;
        controlCount = controls.size();

        // While nothing has focus, only element 0 is tried. If it is not focusable, focus stays at
        // -1 even when focusable controls come later.
        if (focusIndex == -1) {
            focusControl((Widget) controls.elementAt(0));
        }

        System.out.println("SLD_Control.addControl() - out");
    }

    /**
     * Adds control to the control list and appends it at the end of it
     * Use this if you know that the new control will be placed below existing controls
     */
    public final void appendControl(Widget control) {
        // nextY is rebuilt from the heights already in the list. With border 2, controlSpacing 1
        // and heights 10 and 20, the new control starts at 2 + 11 + 21 = 34.
        nextY = border;
        for (int i = 0; i < controlCount; i++) {
            nextY += ((Widget) controls.elementAt(i)).bounds.height + controlSpacing;
        }
        addControl(control);
        control.bounds.y = nextY;
        control.updateBounds();
        nextY += control.bounds.height + controlSpacing;
    }
    /**
     * Removes control and focuses the control at index 0
     */
    public final void removeControl(Widget control) {
        if (controls.indexOf(control) == -1) {
            return;
        }

        control.parent = null;
        control.selected = false;
        controls.removeElement(control);
        // the removed control keeps no focus, even when the first control refuses it
        if (control == focusedControl) {
            focusIndex = -1;
            focusedControl = null;
        }
        // Focus always returns to the first control. If that control is not focusable,
        // focusControl refuses it.
        if (controls.size() > 0) {
            System.out.println("FOCUSING");
            focusControl((Widget) controls.elementAt(0));
            System.out.println("DONE");
        } else {
            focusIndex = -1;
            focusedControl = null;
        }
        controlCount = controls.size();

    }

    public final void clearControls() {
        if (controlCount > 0) {
            do {
                controls.removeElementAt(0);
            } while (controls.size() > 0);
            controlCount = 0;
        }
        focusIndex = -1;
        focusedControl = null;
    }

    public final Widget getControl(int index) {
        return (Widget) controls.elementAt(index);
    }

    /**
     * Deselects the focused control itself, as focusIndex may no longer name it after removals.
     */
    private void clearFocus() {
        if (focusIndex != -1) {
            try {
                focusedControl.selected = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Focuses passed control, if it is part of this control list
     */
    private boolean focusControl(Widget control) {
        System.out.println("SLD_ControlList.focusControl() - in");
        // Only focusable controls can take focus.
        if (!control.focusable) {
            return false;
        }

        int index = controls.indexOf(control);
        if (index == -1) {
            return false;
        }
        clearFocus();
        focusedControl = control;
        focusIndex = index;
        control.selected = true;
        System.out.println("SLD_ControlList.focusControl() - out");
        return true;
    }

    public final boolean focusControlAt(int index) {
        System.out.println("SLD_ControlList.focusControl() - in");
        // Only the upper bound is checked, so callers must pass a non-negative index.
        if (index >= controlCount) {
            return false;
        }
        Widget control = (Widget) controls.elementAt(index);
        if (!control.focusable) {
            return false;
        }
        clearFocus();
        focusedControl = control;
        focusIndex = index;
        focusedControl.selected = true;
        System.out.println("SLD_ControlList.focusControl() - out");
        return true;
    }

    /**
     * Moves focus backwards with wrap-around. With 5 controls and focus at 2 it tries 1 and 0,
     * then 4 and 3. It never retries the current control and returns false if nothing else is
     * focusable.
     */
    private boolean focusPrevControl() {
        boolean controlFocused = false;
        int whereWeStart = focusIndex;
        int i = focusIndex;
        if (focusIndex > 0) {
            i--;
            controlFocused = focusControlAt(i);
            while (i > 0 && !controlFocused) {
                i--;
                controlFocused = focusControlAt(i);
            }
        }
        if (!controlFocused) {
            int last = controlCount - 1;
            controlFocused = focusControlAt(last);
            last--;
            while (last != whereWeStart && !controlFocused) {
                controlFocused = focusControlAt(last);
                last--;
            }
        }
        return controlFocused;
    }

    /**
     * Moves focus forwards with wrap-around. With 5 controls and focus at 2 it tries 3 and 4, then
     * 0 and 1.
     */
    private boolean focusNextControl() {
        System.out.println("focusNextControl() - in");
        boolean controlFocused = false;
        int whereWeStart = focusIndex;
        int i = focusIndex;
        if (focusIndex < controlCount - 1) {
            i++;
            controlFocused = focusControlAt(i);
            while (i < controlCount - 1 && !controlFocused) {
                i++;
                controlFocused = focusControlAt(i);
            }
        }
        if (!controlFocused) {
            int last = 0;
            controlFocused = focusControlAt(last);
            last++;
            // When focusIndex was -1, last never meets whereWeStart, so the controlCount bound is
            // what ends the loop.
            while (last != whereWeStart && last < controlCount && !controlFocused) {
                controlFocused = focusControlAt(last);
                last++;
            }
        }
        System.out.println("focusNextControl() - out : " + controlFocused + " -> " + focusIndex);
        return controlFocused;
    }

    /**
     * Keys go first to the focused control, so an open pick list takes soft-left to close, then to
     * the base widget, and only then to up/down navigation. Any other key is still reported as
     * handled.
     */
    public final boolean handleKeypress(int key) {
        System.out.println("CtrlList.handleKeypress() - in");
        int i = 0;
        while (i < controlCount) {
            if (focusedControl != null && focusedControl.handleKeypress(key)) {
                return true;
            } else {
                i++;
            }
        }
        if (super.handleKeypress(key)) {
            return true;
        }
        
        if (controlCount > 0) {
            if (InputManager.upPressed) {
                return focusPrevControl();
            } else if (InputManager.downPressed) {
                return focusNextControl();
            }
        }
        System.out.println("CtrlList.handleKeypress() - out");
        return true;
    }

    /**
     * With an empty list, focusControlAt(0) returns false, so the loop runs once and stops. Focus
     * is chosen before the controls are reset.
     */
    public final void reset() {
        // Focus first control that is focusable
        int i = 0;
        boolean found;
        do {
            found = focusControlAt(i++);
        } while (!found && i < controlCount);
        // Reset all controls
        for (i = 0; i < controlCount; i++) {
            ((Widget) controls.elementAt(i)).reset();
        }
    }

    public final void tick() {
        super.tick();
        for (int i = 0; i < controlCount; i++) {
            ((Widget) controls.elementAt(i)).tick();
        }
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (!ready) {
            return;
        }
        int i;
        int drawAreaY;
        Widget control;
        int finalX;
        drawAreaY = offsetY + bounds.y;
        finalX = offsetX + bounds.x;
        int totalHeight = bounds.height;
        context.renderer.paintWidget(g, this, InputManager.STYLE_FRAME, finalX, drawAreaY, bounds.width, bounds.height, selected ? 1 : 0);
        boolean isLabel;
        isLabel = ((label != null) && (label.compareTo("") != 0));
        // A non-empty label takes a rowHeight strip from the top, and the control area shrinks by
        // the same amount.
        if (isLabel) {
            context.renderer.paintWidget(g, this, InputManager.STYLE_LABEL, finalX, drawAreaY, bounds.width, rowHeight, 0);
            drawAreaY += rowHeight;
            totalHeight -= rowHeight;
        }
        if (controlCount == 0) {
            return;
        }

        if (focusedControl != null) {

            int displayStartY = drawAreaY + border;
            int displayEndY = drawAreaY + totalHeight - border;

            // scrollY is the vertical scroll offset. With drawAreaY 100, height 80 and border 2,
            // the visible band is 102 to 178. A focused control at y 90 with h 20 and scrollY 0 ends
            // at 210, so scrollY becomes -32.
            int idx = drawAreaY + focusedControl.bounds.y + scrollY;
            // Adjust scroll offset so the focused control stays visible
            if (idx < displayStartY) {
                scrollY += displayStartY - idx;
            }
            if (idx + focusedControl.bounds.height > displayEndY) {
                scrollY += displayEndY - (idx + focusedControl.bounds.height);
            }
        }


        context.renderer.paintWidget(g, this, 4, finalX, drawAreaY, bounds.width, totalHeight, 0);
        boolean skipDraw = false;
        for (i = 0; i < controlCount && !skipDraw; i++) {
            control = (Widget) controls.elementAt(i);
            // Drawing stops at the first control whose bottom passes the frame bottom. Controls
            // scrolled above the top are not skipped here.
            skipDraw = ((drawAreaY + control.bounds.y + control.bounds.height + scrollY) > (drawAreaY + totalHeight)); //out of frame

            if (!skipDraw) {
                control.paint(g, finalX, drawAreaY + scrollY);
            }
        }
        if (scrollVisible) {
            // The scrollbar receives the last valid index and the focus position.
            context.renderer.paintScrollBar(g, this, finalX, drawAreaY, bounds.width, totalHeight, controlCount - 1, focusIndex);
        }
    }
}
