# Runs a decay model for three rates and prints where x ends up each time.
doc.setEquations('STOPTIME = 2\ninit x = 100\nd/dt(x) = -k*x\nk = 1\n')
doc.doRun()
for k in [0.5, 1.0, 2.0]:
    doc.setParameter(doc.findParameter('k'), k)
    doc.doRun()
    x = doc.getArray(0, 'x')
    print 'k =', k, ' x(2) =', x[-1]
doc.getTopGraph().setTitle('decay')
