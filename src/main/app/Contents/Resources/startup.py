# Run in each new Jython console before any script: the names that scripts use.
from math import *
from embed import JythonConsole
doc = JythonConsole.doc
