/*
 * Exports a Molecule as InChI text through the JNI InChI wrapper. parseOption gathers user option
 * names into optC. convert then runs initInchi (preconvert, then dearomatize) and builds the
 * option string from optC and the molecule's stereo. It copies atoms, bonds and 0D stereo into a
 * JniInchiStructure, calls getInchi, and appends AuxInfo and, if requested, the InChIKey. The
 * static initializer calls Inchi.init before any conversion and ignores its result.
 */
package beldetia.marvin.io.formats.inchi;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.List;

import net.sf.jniinchi.INCHI_BOND_TYPE;
import net.sf.jniinchi.INCHI_PARITY;
import net.sf.jniinchi.INCHI_RADICAL;
import net.sf.jniinchi.JniInchiAtom;
import net.sf.jniinchi.JniInchiBond;
import net.sf.jniinchi.JniInchiInput;
import net.sf.jniinchi.JniInchiOutput;
import net.sf.jniinchi.JniInchiStereo0D;
import net.sf.jniinchi.JniInchiStructure;
import net.sf.jniinchi.JniInchiWrapper;

public class InchiExport extends MolExportModule {

    /**
     * Matched case-insensitively in createOptionString; it only stops warning messages from being
     * printed and is never appended to the library option string.
     */
    static final String IGNORE_WARNINGS = "Woff";
   
    @Override
    public boolean isCleanable() {
        return false;
    }
  
    protected void getOptionDescriptors(String PART1ID, String PART2ID,
	    List l) {
    }

    protected ArrayList<String> optC = new ArrayList<String>();

    /**
     * Set to "/" when the file separator starts with a backslash, otherwise "-", so a non-Windows
     * run yields "-WarnOnEmptyStructure".
     */
    protected static final String OPTION_STARTER_CHARACTER;

    static {
	Inchi.init();
	OPTION_STARTER_CHARACTER = System.getProperty("file.separator")
		.startsWith("\\") ? "/" : "-";
    }

    public Object convert(Molecule source) throws MolExportException {
	try {
	    source = initInchi(source);	    
	    // These defaults must be set before createOptionString, because that method only switches
	    // them away from these values according to optC.
	    auxInfoNeeded = true;
	    inchikeyNeeded = false;
	    warningsNeeded = true;
	    String options = createOptionString(source);
	    JniInchiStructure struc = new JniInchiStructure();
	    convertStructure(source, struc);
	    JniInchiOutput out = JniInchiWrapper.getInchi(new JniInchiInput(struc, options));
	    // Only OKAY and WARNING let the export continue; EOF and every other status become a
	    // MolExportException.
	    switch (out.getReturnStatus()) {
	    case OKAY:
		break;
	    case WARNING:
		if(warningsNeeded){
		    System.err.println(out.getMessage());
		}
		break;
	    case EOF:
		throw new MolExportException("No structure found.");
	    default:
		//convert error
		throw new MolExportException(out.getMessage());
	    }
	    // The result has one line per part, each ending in "\n": the InChI, then AuxInfo if it is
	    // non-empty and not switched off, then "InChIKey=" plus the key if requested.
	    String inchi = out.getInchi() + "\n";
	    if(auxInfoNeeded && out.getAuxInfo()!=null && 
		    out.getAuxInfo().length()>0){
		inchi += out.getAuxInfo() + "\n";
	    }
	    if(inchikeyNeeded){
		String key = JniInchiWrapper.getInchiKey(out.getInchi()).getKey();
		if(key!=null && key.length()>0){
		    inchi += "InChIKey=" + key + "\n";
		}
	    }
	    return inchi;
	} catch (Exception e) {
	    // Every failure, including the MolExportException thrown above, is wrapped again with its
	    // message kept.
	    throw new MolExportException(e.getMessage(),e);
	}
    }
    
    protected boolean auxInfoNeeded;
    protected boolean inchikeyNeeded;
    protected boolean warningsNeeded;
    
    /**
     * Example on a non-Windows system with optC [key, SRel, DoNotAddH]: the result is
     * "-WarnOnEmptyStructure -SRel -DoNotAddH", and key only sets inchikeyNeeded. An "auxnone"
     * entry clears auxInfoNeeded but also falls through to the final else branch and is passed on.
     */
    protected String createOptionString(Molecule source) {
	StringBuilder toExternal = new StringBuilder(OPTION_STARTER_CHARACTER)
		.append("WarnOnEmptyStructure");
	boolean stereoDefined = false;
	for (int i=0;i<optC.size();i++) {
	    String opt = optC.get(i);
	    if(opt.equalsIgnoreCase("auxnone")){
		auxInfoNeeded = false;
	    }
	    if(opt.equalsIgnoreCase("key")){
		inchikeyNeeded = true;
	    } else if(opt.equalsIgnoreCase(IGNORE_WARNINGS)){
		warningsNeeded = false;
	    }else if (isStereoOption(opt)) {
		stereoDefined = true;
		toExternal.append(" ").append(OPTION_STARTER_CHARACTER)
			.append(opt);
	    }else {
		//any other InChI option is passed through
		toExternal.append(" ").append(OPTION_STARTER_CHARACTER)
      .append(opt);
	    }
	}
	// Without an explicit stereo option, SREL is chosen only when the molecule has stereo and is
	// not absolute; every other case gets SABS.
	if (!stereoDefined) {
	    if(hasStereo(source)){
		if(source.isAbsStereo()){
		    toExternal.append(" ").append(OPTION_STARTER_CHARACTER)
		    .append("SABS");
		} else {
		    toExternal.append(" ").append(OPTION_STARTER_CHARACTER)
		    .append("SREL");		    
		}
	    }else{
		toExternal.append(" ").append(OPTION_STARTER_CHARACTER)
		.append("SABS");
	    }
	}
	return toExternal.toString();
    }
    
    /**
     * Stops at the first atom that is in such a stereo group or has a non-zero parity.
     */
    private boolean hasStereo(Molecule mol){
	boolean hasStereo = false;
	for(MolAtom a : mol.getAtomReferenceList()){
		// stereo group types 2 and 3
		if(a.getStereoGroupType() == 2 ||
				a.getStereoGroupType() == 3){
			hasStereo = true;
			break;
		}			
	    if(mol.getParity(mol.indexOf(a))!=0){
		hasStereo = true;
		break;
	    }
	}
	return hasStereo;
    }

    /**
     * Compares the lowercased option against eight stereo option names.
     */
    private boolean isStereoOption(String opt) {
	String lower = opt.toLowerCase();
	return lower.equals("snon") || lower.equals("srel")
		|| lower.equals("srac") || lower.equals("sabs")
		|| lower.equals("sucf") || lower.equals("suu") 
		|| lower.equals("chiralflagon") || lower.equals("chiralflagoff");
    }

    protected Molecule initInchi(Molecule source) {
	source = preconvert(source);
	source.dearomatize();
	return source;
    }

    /**
     * Atoms are added in source index order, so structure atom i is source atom i; the bond and
     * stereo passes below depend on this when they look atoms up by source.indexOf.
     */
    protected void convertStructure(Molecule source, JniInchiStructure struc)
	    throws MolExportException {
	for (int i = 0; i < source.getAtomCount(); i++) {
	    MolAtom a = source.getAtom(i);
	    JniInchiAtom out = new JniInchiAtom(a.getX(), a.getY(), a.getZ(), a
		    .getSymbol());
	    out.setCharge(a.getCharge());
	    out.setImplicitH(a.getImplicitHcount());
	    // The shift is the mass number minus the rounded element mass; if getMass returned 12.011
	    // for carbon, a mass number of 13 would give a shift of 1. A mass number of zero or less
	    // leaves the shift unset.
	    if (a.getMassno() > 0) {
		out.setIsotopicMassShift(a.getMassno()
			- (int) Math.round(PeriodicSystem.getMass(a.getAtno())));
	    }
	    // Radical codes not listed here leave the atom's radical unset.
	    switch (a.getRadical()) {
	    case 1:
	    case 3:
	    case 7:
	    case 11:
		out.setRadical(INCHI_RADICAL.DOUBLET);
		break;
	    case 2:
	    case 6:
		out.setRadical(INCHI_RADICAL.SINGLET);
		break;
	    case 10:
		out.setRadical(INCHI_RADICAL.TRIPLET);
		break;
	    default:
	    }
	    struc.addAtom(out);
	}
	for (int i = 0; i < source.getBondCount(); i++) {
	    MolBond b = source.getBond(i);
	    // A bond type that matches no case keeps NONE and is still added.
	    INCHI_BOND_TYPE bType = INCHI_BOND_TYPE.NONE;
	    switch (b.getType()) {
	    case MolBond.SINGLE:
	    case 9:
		bType = INCHI_BOND_TYPE.SINGLE;
		break;
	    case MolBond.DOUBLE:
		bType = INCHI_BOND_TYPE.DOUBLE;
		break;
	    case MolBond.TRIPLE:
		bType = INCHI_BOND_TYPE.TRIPLE;
		break;
	    case MolBond.AROMATIC:
	    case 8:
		bType = INCHI_BOND_TYPE.ALTERN;
		break;
	    case 0:
	    case 5:
	    case 6:
		throw new MolExportException(
			"Can not convert query bonds to inchi.");
	    }
	    struc.addBond(new JniInchiBond(struc.getAtom(source.indexOf(b
		    .getAtom1())), struc.getAtom(source.indexOf(b.getAtom2())),
		    bType));
	}

	boolean isMol0D = source.getDim() == 0;
	// atom stereo
	for (int i = 0; i < source.getAtomCount(); i++) {
	    MolAtom atom = source.getAtom(i);
	    if (atom.getBondCount() == 3 && source.getLocalParity(i) != 0) {
		// The three neighbor indices are sorted ascending by three compare-and-swaps. For example,
		// [7,2,5] becomes [2,7,5], then [2,5,7], and the last check changes nothing.
		int[] sort = new int[] { source.indexOf(atom.getLigand(0)),
			source.indexOf(atom.getLigand(1)),
			source.indexOf(atom.getLigand(2)) };
		INCHI_PARITY local = INCHI_PARITY.UNDEFINED;
		int p = 0;
		if (sort[p] > sort[p + 1])
		    swap(sort, p, p + 1);

		if (sort[p + 1] > sort[p + 2])
		    swap(sort, p + 1, p + 2);

		if (sort[p] > sort[p + 1])
		    swap(sort, p, p + 1);
		// Local parity 2 maps to EVEN and 1 maps to ODD; any other non-zero value stays UNDEFINED.
		if (source.getLocalParity(i) == 2) {
		    local = INCHI_PARITY.EVEN;
		} else if (source.getLocalParity(i) == 1) {
		    local = INCHI_PARITY.ODD;
		}
		// the central atom stands in for the missing fourth ligand
		JniInchiStereo0D geom0D  = JniInchiStereo0D.createNewTetrahedralStereo0D(
			struc.getAtom(i), struc.getAtom(i), struc.getAtom(sort[0]),
			struc.getAtom(sort[1]), struc.getAtom(sort[2]), local);
		struc.addStereo0D(geom0D);
	    } else if (atom.getBondCount() == 4 && source.getLocalParity(i) != 0) {
		int[] sort = new int[] { source.indexOf(atom.getLigand(0)),
			source.indexOf(atom.getLigand(1)),
			source.indexOf(atom.getLigand(2)), source.indexOf(atom.getLigand(3)) };
		INCHI_PARITY local = INCHI_PARITY.UNDEFINED;
		// the first hydrogen ligand is sorted to the last position
		int hydrogenIdx = -1;
		if(source.getAtom(sort[0]).getAtno() == 1){
		    hydrogenIdx = sort[0];
		    sort[0] = Integer.MAX_VALUE;
		}else if(source.getAtom(sort[1]).getAtno() == 1){
		    hydrogenIdx = sort[1];
		    sort[1] = Integer.MAX_VALUE;
		}else if(source.getAtom(sort[2]).getAtno() == 1){
	            hydrogenIdx = sort[2];
	            sort[2] = Integer.MAX_VALUE;		    
		}else if(source.getAtom(sort[3]).getAtno() == 1){
	            hydrogenIdx = sort[3];
	            sort[3] = Integer.MAX_VALUE;		    
		}
		// These six compare-and-swaps fully sort four values ascending, so Integer.MAX_VALUE
		// always ends in the last slot.
		int p = 0;
		if (sort[p] > sort[p + 1])
		    swap(sort, p, p + 1);

		if (sort[p + 1] > sort[p + 2])
		    swap(sort, p + 1, p + 2);
		if (sort[p + 2] > sort[p + 3])
		    swap(sort, p + 2, p + 3);
		if (sort[p] > sort[p + 1])
		    swap(sort, p, p + 1);		
		if (sort[p+1] > sort[p + 2])
		    swap(sort, p + 1, p + 2);
		if (sort[p] > sort[p + 1])
		    swap(sort, p, p + 1);	
		if(hydrogenIdx > -1){
		    if (sort[3] != Integer.MAX_VALUE){
			throw new RuntimeException("Bad indexes or sorting.");
		    }
		    sort[3] = hydrogenIdx;
		}
		if (source.getLocalParity(i) == 2) {
		    local = INCHI_PARITY.EVEN;
		} else if (source.getLocalParity(i) == 1) {
		    local = INCHI_PARITY.ODD;
		}
		// The atom at sort[3] is passed first among the neighbors: the hydrogen when there is one,
		// otherwise the highest-indexed ligand. The other three follow in ascending order.
		JniInchiStereo0D geom0D  = JniInchiStereo0D.createNewTetrahedralStereo0D(
		    struc.getAtom(i), struc.getAtom(sort[3]), struc.getAtom(sort[0]),
		    struc.getAtom(sort[1]), struc.getAtom(sort[2]), local);
		struc.addStereo0D(geom0D);
	    }
	}
	// bond stereo
	for (int i = 0; i < source.getBondCount(); i++) {
	    MolBond bond = source.getBond(i);
	    if (bond.getType() == MolBond.DOUBLE) {
		int labelA;
		// A molecule without coordinates (dimension 0) takes its label from the bond flags masked
		// with 192; otherwise calcStereo2 computes it from the geometry.
		if (isMol0D) {
                    // without coordinates the stereo is taken from the bond flags
                    labelA = bond.getFlags() & 192;
                } else {
                    labelA = bond.calcStereo2();
                }
		if (labelA != 0) {
		    INCHI_PARITY local = INCHI_PARITY.UNKNOWN;
		    // A label of 128 gives ODD and 64 gives EVEN; any other non-zero label gives UNKNOWN,
		    // and zero adds no stereo element.
		    if (labelA == 128) {
			local = INCHI_PARITY.ODD;
		    } else if (labelA == 64) {
			local = INCHI_PARITY.EVEN;
		    }
		    // The outer neighbors come from getCTAtom1 and getCTAtom4, and the bond's own atoms
		    // sit in the middle.
		    JniInchiStereo0D dbBond = JniInchiStereo0D.createNewDoublebondStereo0D(
			    struc.getAtom(source.indexOf(bond.getCTAtom1())), 
			    struc.getAtom(source.indexOf(bond.getAtom1())), 
			    struc.getAtom(source.indexOf(bond.getAtom2())), 
			    struc.getAtom(source.indexOf(bond.getCTAtom4())), local);
		    struc.addStereo0D(dbBond);
		}
	    }
	}
    }

    @Override
    protected int parseOption(String options, int optStart) {
	// The base class gets the first try; if it moved past optStart it consumed the option, and its
	// end position is returned unchanged.
	int idx = super.parseOption(options, optStart);
	if(idx!=optStart){
	    return idx;
	}
	char cOptEnd;
        int i = optStart;
        while (i < options.length() && (cOptEnd = options.charAt(i) ) != ' ' &&
            cOptEnd != ','
            && cOptEnd != '\n' && cOptEnd != '\t') {
            ++i;
        }
        // A delimiter at optStart makes an empty token, so one character is skipped so that the
        // caller moves forward.
        if(optStart==i){
            return optStart+1;
        }
        String optionName = options.substring(optStart, i);

	// Options in this list are dropped, and every other name is stored in optC. For example,
	// "SRel,key" parsed from 0 stores "SRel" and returns 4, the comma's position.
	if(!optionName.equals("D") && !optionName.equals("EQU") && 
		!optionName.equals("Fnumber") && !optionName.equals("Wnumber") &&
		!optionName.equals("NoLabels") && !optionName.equals("OutputSDF") &&
		!optionName.equals("STDIO") && !optionName.equals("WarnOnEmptyStructure") &&
		!optionName.startsWith("SDF:") && !optionName.equals("CML")){
	    optC.add(optionName);
	}
	return i;
    }
    
    private void swap(int[] array, int idx1, int idx2) {
	int tmp = array[idx1];
	array[idx1] = array[idx2];
	array[idx2] = tmp;
    }
}
