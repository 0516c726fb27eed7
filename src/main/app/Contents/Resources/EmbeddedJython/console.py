# The interactive console of a Jython panel: a text pane in which Enter runs the last line, less
# its prompt, in the interpreter's namespace, as the Python prompt does. main() builds the panel
# and adds it to the console's document, or to the desktop when there is no document (the system
# console).
from java.awt import Rectangle
from java.awt.event import KeyAdapter, KeyEvent
from java.lang import Runnable
from javax.swing import JScrollPane, JTextPane, SwingUtilities
from org.python.util import InteractiveInterpreter
from elvimex import ElviMex
from embed import JythonPanel

class Console(KeyAdapter):
    def __init__(self, namespace):
        self.interp = InteractiveInterpreter(namespace)
        self.text = JTextPane()
        self.text.addKeyListener(self)
        self.resetbuffer()

    def resetbuffer(self):
        self.buffer = []

    def printPrompt(self):
        doc = self.text.getDocument()
        if doc.getLength() > 0 and doc.getText(doc.getLength() - 1, 1) != '\n':
            doc.insertString(doc.getLength(), '\n', None)
        if self.buffer:
            doc.insertString(doc.getLength(), '... ', None)
        else:
            doc.insertString(doc.getLength(), '>>> ', None)
        self.text.setCaretPosition(doc.getLength())

    def keyPressed(self, e):
        if e.getKeyCode() != KeyEvent.VK_ENTER:
            return
        e.consume()
        doc = self.text.getDocument()
        text = doc.getText(0, doc.getLength())
        line = text[text.rfind('\n') + 1:]
        if line[:4] in ('>>> ', '... '):
            line = line[4:]
        doc.insertString(doc.getLength(), '\n', None)
        self.buffer.append(line)
        if not self.interp.runsource('\n'.join(self.buffer), '<console>'):
            self.resetbuffer()
        self.printPrompt()

class AddPanel(Runnable):
    def __init__(self, console, doc):
        self.console = console
        self.doc = doc

    def run(self):
        doc = self.doc
        panel = JythonPanel(JScrollPane(self.console.text), doc, self.console.text)
        if doc is None:
            ElviMex.app.addJInternalFrame(panel, Rectangle(40, 40, 600, 400))
        else:
            doc.multiPanel.addPanel(panel)
        self.console.printPrompt()

def main(namespace):
    namespace['console'] = Console(namespace)
    SwingUtilities.invokeAndWait(AddPanel(namespace['console'], namespace['doc']))
