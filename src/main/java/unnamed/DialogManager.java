/*
 * Singleton that shows one of three event dialogs and routes keys, painting and per-frame updates
 * to it. A TaskEvent is shown as a message in a MessageBox2, while ChoiceEvent and MenuEvent share
 * one ActionMenu. Once the active widget reports done, update hands the outcome back to its event:
 * finish for a message, or onChoice or selectBranch with the selected index for a menu. isActive
 * depends only on the event references, and those are cleared only by clear.
 */
package unnamed;

import event.MenuEvent;
import event.ChoiceEvent;
import event.TaskEvent;

import javax.microedition.lcdui.Graphics;

public final class DialogManager {

    /**
     * 0 is the message panel, 1 the choice panel and 2 the menu panel. The show methods set it,
     * and it decides which widget receives keys, paint and update.
     */
    private int mode;
    private static DialogManager instance = new DialogManager();
    private TaskEvent eventPanel;
    private ChoiceEvent choicePanel;
    private MenuEvent textPanel;
    private MessageBox2 messageList = new MessageBox2();
    private ActionMenu textPane = new ActionMenu();

    public static DialogManager getInstance() {
        return instance;
    }

    public final void showEventPanel(TaskEvent _eventPanel) {
        this.eventPanel = _eventPanel;
        this.messageList.open(_eventPanel.getText());
        this.mode = 0;
    }

    public final void showChoicePanel(ChoiceEvent _choicePanel) {
        this.choicePanel = _choicePanel;
        this.textPane.open(_choicePanel.getText(), _choicePanel.getChoices());
        this.mode = 1;
    }

    public final void showTextPanel(MenuEvent _textPanel) {
        this.textPanel = _textPanel;
        this.textPane.open(_textPanel.getTitle(), _textPanel.getLabels());
        this.mode = 2;
    }

    public final boolean isActive() {
        // The show methods never null the other two references, so this stays true after the
        // current widget is done, until clear runs.
        return !(this.eventPanel == null && this.choicePanel == null && this.textPanel == null);
    }

    public final void clear() {
        this.eventPanel = null;
        this.choicePanel = null;
        this.textPanel = null;
    }

    public final void handleKey(int _key) {
        // In message mode the key value is ignored; any key closes an open message.
        if (this.mode == 0) {
            if (this.messageList.isOpen()) {
                this.messageList.close();
            }
        } else {
            // Keys are tested in priority order, and the fire and up branches return at once, so a
            // mask with both fire and up set only confirms.
            if ((_key & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5)) != 0) {
                this.textPane.close();
                return;
            }

            if ((_key & (KeyCodes.MASK_UP | KeyCodes.MASK_NUM2)) != 0) {
                this.textPane.moveUp();
                return;
            }

            if ((_key & (KeyCodes.MASK_DOWN | KeyCodes.MASK_NUM8)) != 0) {
                this.textPane.moveDown();
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.mode == 0) {
            this.messageList.paint(g);
        } else {
            this.textPane.paint(g);
        }
    }

    public final void update() {
        if (this.isActive()) {
            if (this.mode == 0) {
                this.messageList.update();
                // Nothing here clears eventPanel after finish, so while the widget stays done this
                // callback repeats on every update until clear is called.
                if (this.messageList.isDone()) {
                    this.eventPanel.finish();
                }
            } else if (this.mode == 1) {
                this.textPane.update();
                if (this.textPane.isDone()) {
                    this.choicePanel.onChoice(this.textPane.getSelection());
                }
            } else if (this.mode == 2) {
                this.textPane.update();
                if (this.textPane.isDone()) {
                    this.textPanel.selectBranch(this.textPane.getSelection());
                }
            }

        }
    }
}
