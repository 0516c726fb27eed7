# Run in each new Jython console before any script: the names that scripts use, beside doc, which
# the console sets to its own document.
from math import *
from embed import JythonConsole
