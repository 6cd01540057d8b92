/*
 * Tracks one player's tiles in a tile-matching game and answers rule questions about them. Tiles
 * are byte values. For values below 30, tile / 10 gives the suit and tile % 10 gives the rank.
 * Values above 30 are never put into runs. Concealed tiles sit in hand, the drawn or claimed tile
 * waits outside it in lastTile, and fixed melds sit in openMelds. isWinningWith and computeShanten
 * each fill groups with a split of hand plus one tile, and the is/has checks read openMelds and
 * groups. canCall and canMakeOwnKong fill the shared candidates list, which the caller cycles and
 * reads before passing the chosen pair to applyMove.
 */
import java.util.Vector;

public final class Hand {
    public boolean concealed;
    public boolean drawn;
    public boolean declared;
    public boolean finished;
    /**
     * Ranges over 0..hand.size(). The value hand.size() selects the held lastTile, and any smaller
     * value selects that index in hand.
     */
    public byte cursor;
    /**
     * Set only by scoreTiles, as a count of matching tiles in hand.
     */
    public byte score;
    /**
     * reset leaves this alone, so it carries across hands and changes only through addPoints.
     */
    public int points;
    private Vector hand;
    /**
     * Entries are BytePair(kind, tile). Kinds 4, 5 and 6 are runs whose stored tile is the lowest,
     * middle and highest of the three. Kind 7 is three alike, and kinds 8 and 9 are sets of four,
     * as applyMove builds them.
     */
    private Vector openMelds;
    /**
     * Split of the last tested tiles. Kind 10 is a run storing its lowest tile, kind 11 is three
     * alike and kind 12 is a pair. Rewritten by every matcher and by computeShanten.
     */
    private Vector groups;
    /**
     * Discarded tiles as Byte, newest last.
     */
    private Vector history;
    public boolean eastSeat;
    public byte seatWind;
    /**
     * The drawn or claimed tile. It is kept out of hand until a discard from the cursor pulls it
     * in.
     */
    public byte lastTile;
    /**
     * Set by computeShanten. The value hand.size() means the held lastTile, as with cursor.
     */
    public byte discardIndex;
    /**
     * Shared by canCall, canMakeOwnKong, hasStraightInSuit and hasTwoEqualRuns, so each call
     * replaces what the others left.
     */
    private Vector candidates;

    public Hand(byte seatWind) {
        hand = new Vector();
        openMelds = new Vector();
        groups = new Vector();
        history = new Vector();
        concealed = true;
        drawn = false;
        declared = false;
        finished = false;
        // With thirteen tiles in hand, 13 is the slot that selects lastTile. tryWinWith and
        // applyMove later set it from the real hand size.
        cursor = 13;
        score = 0;
        points = 40000;
        this.seatWind = seatWind;
        eastSeat = this.seatWind == 0;
    }

    public final boolean hasAllDragonSets() {
        // Each test goes through hasSetOf, so a set may be an open meld or may come from the
        // concealed tiles plus lastTile.
        if(hasSetOf35() && hasSetOf36() && hasSetOf37()) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isOneSuit() {
        // The suit is fixed by the first tile below 30 met, open melds first. Every later run must
        // share that suit, and every later set must be a number tile of it.
        boolean hasSameSuit = true;
        byte i = 0;
        BytePair group;
        byte tile;
        byte suit = -1;
        while(hasSameSuit && i < openMelds.size()) {
            group = (BytePair)openMelds.elementAt(i++);
            tile = group.second;
            if(suit == -1 && tile < 30) {
                suit = (byte)(tile / 10);
            }
            switch(group.first) {
            default:
                break;

            case 4:
            case 5:
            case 6:
            	// Run tiles come from canCall, which accepts only values below 30, so a run seen
            	// first has already fixed the suit.
            	hasSameSuit = tile / 10 == suit;
                break;

            case 7:
            case 8:
            case 9:
            	// A set of a tile above 30 fails here. Example: suit 1 fixed by tile 12; a set of
            	// 15 passes, a set of 33 ends the check.
            	hasSameSuit = tile < 30 && tile / 10 == suit;
                break;
            }
        }
        i = 0;
        while(hasSameSuit && i < groups.size()) {
            group = (BytePair)groups.elementAt(i++);
            tile = group.second;
            if(suit == -1 && tile < 30) {
                suit = (byte)(tile / 10);
            }
            switch(group.first) {
            default:
                break;

            case 10:
            	hasSameSuit = tile / 10 == suit;
                break;

            case 11:
            case 12:
            	hasSameSuit = tile < 30 && tile / 10 == suit;
                break;
            }
        }
        return hasSameSuit;
    }

    public final boolean isAllEndTileRuns() {
        boolean result = false;
        // Groups are checked only when every open meld passes.
        if((result = isEndTileRun(openMelds))) {
            result = isEndTileRun(groups);
        }
        return result;
    }

    /**
     * Each run must contain rank 1 or 9, and each set must be a number tile of rank 1 or 9.
     * Example: kind 5 with tile 18 is 17-18-19, rank 8, which passes; kind 6 with tile 14 is
     * 12-13-14, rank 4, which fails.
     */
    private boolean isEndTileRun(Vector vector) {
        boolean result = true;
        byte i = 0;
        while(result && i < vector.size()) {
            BytePair group = (BytePair)vector.elementAt(i++);
            byte tile = group.second;
            byte rank = (byte)(tile % 10);
            switch(group.first) {
            default:
                break;

            case 4:
            case 10:
            	result = (rank == 1) || (rank == 7);
                break;

            case 5:
            	result = (rank == 2) || (rank == 8);
                break;

            case 6:
            	result = (rank == 3) || (rank == 9);
                break;

            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            	result = (tile < 30) && ((rank == 1) || (rank == 9));
                break;
            }
        }
        return result;
    }

    public final boolean isMixedOneSuit() {
        // Same walk as isOneSuit, except that sets of tiles above 30 pass beside the one suit.
        boolean isHalfFlush = true;
        byte i = 0;
        BytePair group;
        byte tile;
        byte suit = -1;
        while(isHalfFlush && i < openMelds.size()) {
            group = (BytePair)openMelds.elementAt(i++);
            tile = group.second;
            if(suit == -1 && tile < 30) {
                suit = (byte)(tile / 10);
            }
            switch(group.first) {
            default:
                break;

            case 4:
            case 5:
            case 6:
            	isHalfFlush = tile / 10 == suit;
                break;

            case 7:
            case 8:
            case 9:
            	isHalfFlush = tile > 30 || tile / 10 == suit;
                break;
            }
        }
        i = 0;
        while(isHalfFlush && i < groups.size()) {
            group = (BytePair)groups.elementAt(i++);
            tile = group.second;
            if(suit == -1 && tile < 30) {
                suit = (byte)(tile / 10);
            }
            switch(group.first) {
            default:
                break;

            case 10:
            	isHalfFlush = tile / 10 == suit;
                break;

            case 11:
            case 12:
            	isHalfFlush = tile > 30 || tile / 10 == suit;
                break;
            }
        }
        return isHalfFlush;
    }

    public final boolean isAllPairs() {
        boolean pairsOnly = false;
        // An open hand never counts. Every group must be a pair, so this needs groups from a
        // successful isWinningWith; an empty groups list would pass.
        if(concealed) {
        	pairsOnly = true;
            for(byte i = 0; pairsOnly && i < groups.size(); i++) {
            	pairsOnly = ((BytePair)groups.elementAt(i)).first == 12;
            }
        }
        return pairsOnly;
    }

    public final boolean hasLittleThreeDragons() {
        // && binds tighter than ||, giving three cases: two of tiles 35, 36 and 37 are sets, and
        // hand holds exactly two of the third. Example: sets of 35 and 36 plus two 37s in hand.
        if(hasSetOf35() && hasSetOf36() && countTile(hand, new Byte((byte) 37)) == 2 || 
        	hasSetOf35() && hasSetOf37() && countTile(hand, new Byte((byte) 36)) == 2 || 
        	hasSetOf36() && hasSetOf37() && countTile(hand, new Byte((byte) 35)) == 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isAllSets() {
        byte pairs = 0;
        boolean result = true;
        // Open melds may only be kinds 7, 8 or 9; one open run ends the check.
        for(byte i = 0; result && i < openMelds.size(); i++) {
            byte elementType = ((BytePair)openMelds.elementAt(i)).first;
            result = elementType == 7 || elementType == 8 || elementType == 9;
        }
        if(result) {
        	byte i = 0;
            while(result && i < groups.size()) {
                BytePair group = (BytePair)groups.elementAt(i++);
                switch(group.first) {
                default:
                    break;

                case 12:
                    pairs++;
                    break;

                // Any run in the split fails the hand.
                case 10:
                	result = false;
                    break;
                }
            }
            // A seven-pair split has no run either, so it is rejected here.
            if(result && pairs == 7) {
            	result = false;
            }
        }
        return result;
    }

    public final boolean hasThreeConcealedTriplets() {
        if(countConcealedTriplets() == 3) {
            return true;
        } else {
            return false;
        }
    }

    private byte countConcealedTriplets() {
        byte result = 0;
        // concealed stays true only through applyMove kinds 0 and 2, so any open meld of a
        // concealed hand is a set of four and counts. Example: one such meld plus two kind-11
        // groups gives 3.
        if(concealed) {
        	result += openMelds.size();
        }
        for(byte i = 0; i < groups.size(); i++) {
        	if(((BytePair)groups.elementAt(i)).first == 11)
            {
            	result++;
            }
        }
        return result;
    }

    public final boolean isAllEndTileRunsWithHonors() {
        boolean result = false;
        if((result = isEndTileRunWithHonors(openMelds))) {
            result = isEndTileRunWithHonors(groups);
        }
        return result;
    }

    /**
     * Like isEndTileRun, but sets of tiles above 30 also pass.
     */
    private boolean isEndTileRunWithHonors(Vector vector) {
        boolean result = true;
        byte i = 0;
        while(result && i < vector.size()) {
            BytePair group = (BytePair)vector.elementAt(i++);
            byte tile = group.second;
            byte rank = (byte)(tile % 10);
            switch(group.first) {
            default:
                break;

            case 4:
            case 10:
            	result = (rank == 1) || (rank == 7);
                break;

            case 5:
            	result = (rank == 2) || (rank == 8);
                break;

            case 6:
            	result = (rank == 3) || (rank == 9);
                break;

            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            	result = (tile > 30) || (rank == 1) || (rank == 9);
                break;
            }
        }
        return result;
    }

    public final boolean hasStraightInSuit() {
        boolean hasStraight = false;
        // Gathers every run, open or in groups. It overwrites candidates, so a pending call list
        // is lost.
        candidates = collectRunCandidates();
        if(candidates.size() > 2) {
            Vector manzu = new Vector();
            Vector pinzu = new Vector();
            Vector souzu = new Vector();
            for(byte i = 0; i < candidates.size(); i++) {
                BytePair pair = (BytePair)candidates.elementAt(i);
                byte tileRank = pair.second;
                switch(pair.first) {
                default:
                    break;

                // Each run is shifted to its lowest tile. Example: kind 5 with tile 15 (14-15-16)
                // becomes 14, and kind 6 with tile 15 becomes 13.
                case 5:
                	tileRank--;
                    break;

                case 6:
                	tileRank -= 2;
                    break;
                }
                // tileRank / 10 picks the suit bucket, and only the rank is stored.
                switch(tileRank / 10) {
                case 0:
                    manzu.addElement(new Byte((byte)(tileRank % 10)));
                    break;

                case 1:
                    pinzu.addElement(new Byte((byte)(tileRank % 10)));
                    break;

                case 2:
                    souzu.addElement(new Byte((byte)(tileRank % 10)));
                    break;
                }
            }
            if(manzu.size() > 2) {
            	hasStraight = hasLowStraight(manzu);
            }
            if(!hasStraight && pinzu.size() > 2) {
            	hasStraight = hasLowStraight(pinzu);
            }
            if(!hasStraight && souzu.size() > 2) {
            	hasStraight = hasLowStraight(souzu);
            }
        }
        return hasStraight;
    }

    /**
     * Ranks 1, 4 and 7 as starting tiles mean runs 1-2-3, 4-5-6 and 7-8-9 of one suit.
     */
    private boolean hasLowStraight(Vector vector) {
        sortBytes(vector);
        if(vector.contains(new Byte((byte) 1)) && vector.contains(new Byte((byte) 4)) && vector.contains(new Byte((byte) 7))) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean hasTwoEqualRuns() {
        // Runs are compared by full tile value, suit included, after shifting to the lowest tile.
        // Example: open kind 6 with tile 15 and group kind 10 with tile 13 are both 13-14-15, so
        // they match.
        boolean hasPair = false;
        // This also overwrites candidates.
        candidates = collectRunCandidates();
        if(candidates.size() > 1) {
        	for(byte i = 0; !hasPair && i < candidates.size() - 1;) {
                BytePair pair = (BytePair)candidates.elementAt(i++);
                byte tileA = pair.second;
                switch(pair.first)
                {
                case 5:
                	tileA--;
                    break;

                case 6:
                	tileA -= 2;
                    break;
                }
                for(byte j = i; !hasPair && j < candidates.size(); j++) {
                    pair = (BytePair)candidates.elementAt(j);
                    byte tileB = pair.second;
                    switch(pair.first)
                    {
                    case 5:
                    	tileB--;
                        break;

                    case 6:
                    	tileB -= 2;
                        break;
                    }

                    if(tileA == tileB) {
                    	hasPair = true;
                    }
                }

            }
        }
        return hasPair;
    }

    /**
     * Kinds 4 to 6 from open melds and kind 10 from groups, open melds first.
     */
    private Vector collectRunCandidates() {
        Vector vector = new Vector();
        for(byte i = 0; i < openMelds.size(); i++) {
            BytePair pair = (BytePair)openMelds.elementAt(i);
            if(pair.first == 4 || pair.first == 5 || pair.first == 6) {
                vector.addElement(pair);
            }
        }
        for(byte i = 0; i < groups.size(); i++) {
            BytePair pair = (BytePair)groups.elementAt(i);
            if(pair.first == 10) {
                vector.addElement(pair);
            }
        }
        return vector;
    }

    /**
     * Fails on any run holding rank 1 or 9 and on any set of rank 1, rank 9 or a tile above 30.
     * Example: kind 4 with tile 27 is 27-28-29 and fails; kind 6 with tile 18 is 16-17-18 and
     * passes.
     */
    public final boolean isNoEndTiles() {
        boolean result = true;
        byte i = 0;
        while(result && i < openMelds.size()) {
            BytePair tileGroup = (BytePair)openMelds.elementAt(i++);
            byte tile = tileGroup.second;
            byte rank = (byte)(tile % 10);
            switch(tileGroup.first) {
            case 4:
                result &= rank != 1 && rank != 7;
                break;

            case 5:
                result &= rank != 2 && rank != 8;
                break;

            case 6:
                result &= rank != 3 && rank != 9;
                break;

            case 7:
            case 8:
            case 9:
                result &= tile < 30 && rank != 1 && rank != 9;
                break;
            }
        }
        if(result) {
            i = 0;
            while(result && i < groups.size()) {
                BytePair tileGroup = (BytePair)groups.elementAt(i++);
                byte tile = tileGroup.second;
                byte rank = (byte)(tile % 10);
                switch(tileGroup.first) {
                case 10:
                    result &= rank != 1 && rank != 7;
                    break;

                case 11:
                case 12:
                    result &= tile < 30 && rank != 1 && rank != 9;
                    break;
                }
            }
        }
        return result;
    }

    public final boolean isAllRunsAndPair() {
        byte i = 0;
        byte pairs = 0;
        boolean result = true;
        // Every open meld must be a run.
        for(; result && i < openMelds.size(); i++) {
            byte elementType = ((BytePair)openMelds.elementAt(i)).first;
            result &= elementType == 4 || elementType == 5 || elementType == 6;
        }

        if(result) {
            i = 0;
            // Scanning stops at a second pair, since pairs == 1 then fails. Example:
            // 10,10,10,10,12 passes, and a seven-pair split stops early and fails.
            while(result && pairs < 2 && i < groups.size()) {
                byte elementType = ((BytePair)groups.elementAt(i++)).first;
                if(elementType == 12) {
                    pairs++;
                } else
                    result &= elementType == 10;
            }
            result &= pairs == 1;
        }
        return result;
    }

    public final boolean hasSetOf37() {
        return hasSetOf((byte) 37);
    }

    public final boolean hasSetOf36() {
        return hasSetOf((byte) 36);
    }

    public final boolean hasSetOf35() {
        return hasSetOf((byte) 35);
    }

    /**
     * Wind 0 maps to tile 31.
     */
    public final boolean hasWindSet(byte wind) {
        return hasSetOf((byte)(wind + 31));
    }

    /**
     * hand holds no lastTile, so two copies in hand plus a matching lastTile also count. Example:
     * two 35s in hand with lastTile 35 passes.
     */
    private boolean hasSetOf(byte tileValue) {
        boolean result = hasOpenSetOf(tileValue);
        if(!result) {
            byte count = countTile(hand, new Byte(tileValue));
            result = count == 3 || count == 2 && tileValue == lastTile;
        }
        return result;
    }

    private boolean hasOpenSetOf(byte value) {
        boolean result = false;
        byte i = 0;
        while(!result && i < openMelds.size()) {
            BytePair pair = (BytePair)openMelds.elementAt(i++);
            // Only kinds 7, 8 and 9 count, so a run never matches.
            if(pair.first == 7 || pair.first == 8 || pair.first == 9)
                result = pair.second == value;
        }
        return result;
    }

    public final void addPoints(int pointsToAdd) {
        points += pointsToAdd;
    }

    public final void undo() {
        // removeElementAt(-1) throws ArrayIndexOutOfBoundsException when history is empty.
        history.removeElementAt(history.size() - 1);
    }

    public final byte indexOfTile(byte tileValue) {
        // Gives the first copy's index, or -1 cast to byte when the tile is absent.
        return (byte)hand.indexOf(new Byte(tileValue));
    }

    public final boolean canCall(byte tileValue) {
        // Builds the options for a tile offered from outside, in the order kind 4, 5, 6, 7, 9.
        // Example: hand 13,14,16,17 with value 15 gives kinds 4 (15-16-17), 5 (14-15-16) and 6
        // (13-14-15).
        candidates = new Vector();
        addUpperChowCandidate(tileValue);
        addMiddleChowCandidate(tileValue);
        addLowerChowCandidate(tileValue);
        addPongCandidate(tileValue);
        addKongCandidate(tileValue);
        if(candidates.size() != 0)
            return true;
        return false;
    }

    private void addKongCandidate(byte value) {
        // Exactly three copies are needed. Such a hand also passes the check below, so it offers
        // both kind 7 and kind 9.
        if(countTile(hand, new Byte(value)) == 3)
            candidates.addElement(new BytePair((byte) 9, value));
    }

    private void addPongCandidate(byte value) {
        if(countTile(hand, new Byte(value)) > 1)
            candidates.addElement(new BytePair((byte) 7, value));
    }

    private void addLowerChowCandidate(byte value) {
        // The rank must exceed 2, so value - 2 keeps a rank of at least 1. Example: value 13 needs
        // 12 and 11.
        if(value < 30 && value % 10 > 2 && hand.contains(new Byte((byte)(value - 1))) && hand.contains(new Byte((byte)(value - 2))))
            candidates.addElement(new BytePair((byte) 6, value));
    }

    private void addMiddleChowCandidate(byte value) {
        // The rank must be 2 to 8 so that both neighbours stay within ranks 1 to 9.
        if(value < 30 && value % 10 > 1 && value % 10 < 9 && hand.contains(new Byte((byte)(value - 1))) && hand.contains(new Byte((byte)(value + 1))))
            candidates.addElement(new BytePair((byte) 5, value));
    }

    private void addUpperChowCandidate(byte value) {
        // The rank must be below 8 so that value + 2 stays at rank 9 or under. Example: value 7
        // needs 8 and 9.
        if(value < 30 && value % 10 < 8 && hand.contains(new Byte((byte)(value + 1))) && hand.contains(new Byte((byte)(value + 2))))
            candidates.addElement(new BytePair((byte) 4, value));
    }

    public final byte peekHistory() {
        // lastElement throws NoSuchElementException when history is empty.
        return ((Byte)history.lastElement()).byteValue();
    }

    public final BytePair getOpenMeld(byte index) {
        return (BytePair)openMelds.elementAt(index);
    }

    public final byte openMeldCount() {
        return (byte)openMelds.size();
    }

    public final void applyMove(BytePair move) {
        // Kinds 0 and 2 draw on concealed tiles only, so every other kind opens the hand.
        concealed = concealed && (move.first == 0 || move.first == 2);
        switch(move.first) {
        default:
            break;

        case 0:
            // Needs a sorted hand. The three copies sit together from move.second, so removing at
            // one index three times takes each copy in turn.
            for(byte i = 0; i < 3; i++) {
                hand.removeElementAt(move.second);
            }

            // lastTile supplies the fourth copy. lastTile and cursor are left as they were.
            openMelds.addElement(new BytePair((byte) 8, lastTile));
            break;

        // Open meld move.second grows to four with lastTile, and the hand does not change.
        case 1:
            ((BytePair)openMelds.elementAt(move.second)).first = 9;
            break;

        case 2:
            // The tile is read before the removals shift the indexes.
            openMelds.addElement(new BytePair((byte) 8, ((Byte)hand.elementAt(move.second)).byteValue()));
            for(byte i = 0; i < 4; i++) {
                hand.removeElementAt(move.second);
            }

            // lastTile takes the freed place, and the hand is re-sorted so later index-based moves
            // still hold.
            hand.addElement(new Byte(lastTile));
            sortHand();
            break;

        // The open three at move.second grows to four from a hand copy, which Byte equality
        // removes by value. lastTile then joins the hand in its place.
        case 3:
            ((BytePair)openMelds.elementAt(move.second)).first = 9;
            hand.removeElement(new Byte(((BytePair)openMelds.elementAt(move.second)).second));
            hand.addElement(new Byte(lastTile));
            sortHand();
            break;

        case 4:
            // The claimed tile is not in hand, so only its two partners leave.
            hand.removeElement(new Byte((byte)(move.second + 1)));
            hand.removeElement(new Byte((byte)(move.second + 2)));
            // The last tile of a sorted hand (the highest) is set aside as lastTile, with the
            // cursor on it. The player then discards through discardAtCursor as after a draw.
            // Example: 13 tiles lose two, then one, and cursor becomes 10.
            Byte byte1 = (Byte)hand.lastElement();
            hand.removeElement(byte1);
            drawn = true;
            lastTile = byte1.byteValue();
            cursor = (byte)hand.size();
            openMelds.addElement(move);
            break;

        case 5:
            // Partners for a claim in the middle of the run: one below and one above move.second.
            hand.removeElement(new Byte((byte)(move.second - 1)));
            hand.removeElement(new Byte((byte)(move.second + 1)));
            byte1 = (Byte)hand.lastElement();
            hand.removeElement(byte1);
            drawn = true;
            lastTile = byte1.byteValue();
            cursor = (byte)hand.size();
            openMelds.addElement(move);
            break;

        case 6:
            // Partners for a claim at the top of the run: the two tiles below move.second.
            hand.removeElement(new Byte((byte)(move.second - 1)));
            hand.removeElement(new Byte((byte)(move.second - 2)));
            byte1 = (Byte)hand.lastElement();
            hand.removeElement(byte1);
            drawn = true;
            lastTile = byte1.byteValue();
            cursor = (byte)hand.size();
            openMelds.addElement(move);
            break;

        case 7:
            // Two matching tiles leave, and the claimed tile makes the third.
            hand.removeElement(new Byte(move.second));
            hand.removeElement(new Byte(move.second));
            byte1 = (Byte)hand.lastElement();
            hand.removeElement(byte1);
            drawn = true;
            lastTile = byte1.byteValue();
            cursor = (byte)hand.size();
            openMelds.addElement(move);
            break;

        case 9:
            // The three hand copies plus the claimed tile make the set of four. lastTile and drawn
            // are unchanged.
            for(byte i = 0; i < 3; i++) {
                hand.removeElement(new Byte(move.second));
            }

            openMelds.addElement(move);
            cursor = (byte)hand.size();
            break;
        }
    }

    public final byte candidateCount() {
        return (byte)candidates.size();
    }

    /**
     * Throws NoSuchElementException when the last canCall or canMakeOwnKong found nothing.
     */
    public final BytePair firstCandidate() {
        return (BytePair)candidates.firstElement();
    }

    public final void rotateCandidatesForward() {
        // Moves the shown option to the back, so firstCandidate presents the next one.
        Object obj = candidates.firstElement();
        candidates.removeElement(obj);
        candidates.addElement(obj);
    }

    public final void rotateCandidatesBack() {
        // Brings the last option to the front to step backwards.
        Object obj = candidates.lastElement();
        candidates.removeElement(obj);
        candidates.insertElementAt(obj, 0);
    }

    public final void scoreTiles(Vector values) {
        // Counts hand only, not lastTile or melds, and a value listed twice counts twice. Example:
        // values [35, 36] with two 35s and one 36 in hand gives 3.
        score = 0;
        for(byte i = 0; i < values.size(); i++) {
            score += countTile(hand, (Byte)values.elementAt(i));
        }
    }

    /**
     * points, seat, lastTile, drawn and declared survive, so they carry into the next hand.
     */
    public final void reset() {
        hand.removeAllElements();
        openMelds.removeAllElements();
        groups.removeAllElements();
        history.removeAllElements();
        concealed = true;
        finished = false;
        cursor = 13;
        score = 0;
    }

    public final void clearDeclared() {
        declared = false;
    }

    public final void markDeclared() {
        declared = true;
    }

    /**
     * Greedily splits hand plus lastTile from the low end, trying a run, then three alike, then a
     * pair. Tiles that fit none are set aside in ascending order, and the highest of them becomes
     * the suggested discard.
     */
    public final void computeShanten() {
        Vector vector = copyVector(hand);
        vector.addElement(new Byte(lastTile));
        sortBytes(vector);
        // This replaces any winning split left by isWinningWith.
        groups.removeAllElements();
        Vector vector1 = new Vector();
        while(vector.size() != 0)
            if(!takeSequenceFromStart(vector) && !takeTripletFromStart(vector) && !takePairFromStart(vector)) {
                Object obj = vector.firstElement();
                vector1.addElement(obj);
                vector.removeElement(obj);
            }

        discardIndex = (byte)hand.size();
        Byte byte1;
        // Example: hand 1,2,3,14,22,22 with lastTile 31 leaves 14 and 31. Since 31 is lastTile,
        // discardIndex stays 6, the held-tile slot.
        if(vector1.size() != 0 && ((byte1 = (Byte)vector1.lastElement()).byteValue() != lastTile)) {
            discardIndex = (byte)hand.indexOf(byte1);
        }
    }

    public final byte historyAt(byte index) {
        return ((Byte)history.elementAt(index)).byteValue();
    }

    public final byte historySize() {
        return (byte)history.size();
    }

    /**
     * Discards a tile. With the cursor at hand.size(), the held lastTile goes. Otherwise the tile
     * under the cursor goes, and lastTile takes its place in a re-sorted hand. The discard is
     * pushed onto history. A discard made while declared finishes the hand and uses up the
     * declaration.
     */
    public final void discardAtCursor() {
        // drawn is cleared before the cursor is read; cursor itself is not reset.
        drawn = false;
        finished = finished || declared;
        declared = false;
        Byte byte1;
        // The held tile is not in hand, so nothing is removed.
        if(cursor == hand.size()) {
            byte1 = new Byte(lastTile);
        }
        else {
            byte1 = (Byte)hand.elementAt(cursor);
            // removeElement matches by value, so the first copy of that value leaves the hand.
            hand.removeElement(byte1);
            hand.addElement(new Byte(lastTile));
            sortBytes(hand);
        }
        history.addElement(byte1);
    }

    public final void moveCursorNext() {
        // Cycles over hand.size() + 1 slots. Example: with 13 tiles, 13 wraps to 0.
        cursor = (cursor == hand.size() ? 0 : (byte)(cursor + 1));
    }

    public final void moveCursorPrev() {
        // Example: with 13 tiles, 0 wraps back to 13, the held tile.
        cursor = (cursor == 0 ? (byte)hand.size() : (byte)(cursor - 1));
    }

    /**
     * Collects moves for the player's own turn. candidates is shared with canCall,
     * hasStraightInSuit and hasTwoEqualRuns, so calling any of them replaces these options.
     */
    public final boolean canMakeOwnKong() {
        candidates = new Vector();
        addConcealedKongCandidate();
        addPromotedKongCandidates();
        addHeldKongCandidates();
        addOpenPongCandidates();
        if(candidates.size() != 0)
            return true;
        return false;
    }

    private void addOpenPongCandidates() {
        byte i = 0;
        for(; i < openMelds.size(); i++) {
            BytePair openMeld = (BytePair)openMelds.elementAt(i);
            // move.second is the open meld index, which applyMove kind 3 reads.
            if(openMeld.first == 7 && hand.contains(new Byte(openMeld.second)))
                candidates.addElement(new BytePair((byte) 3, i));
        }
    }

    private void addHeldKongCandidates() {
        // Scans a copy. Each tile value is checked once, and all its copies are removed either
        // way.
        Vector vector = copyVector(hand);
        // Fewer than four tiles left cannot hold a set of four.
        while(vector.size() > 3) {
            Byte byte1 = (Byte)vector.firstElement();
            if(countTile(vector, byte1) == 4) {
                for(byte i = 0; i < 4; i++) {
                    vector.removeElement(byte1);
                }

                // Records the hand index of the first copy, which applyMove kind 2 removes from
                // onward in a sorted hand.
                candidates.addElement(new BytePair((byte) 2, (byte)hand.indexOf(byte1)));
            } else {
                vector.removeElement(byte1);
            }
        }
    }

    private void addPromotedKongCandidates() {
        byte i = 0;
        for(; i < openMelds.size(); i++) {
            BytePair openMeld = (BytePair)openMelds.elementAt(i);
            // Only an open three (kind 7) of the drawn tile can grow. The move stores the meld
            // index.
            if(openMeld.first == 7 && openMeld.second == lastTile)
                candidates.addElement(new BytePair((byte) 1, i));
        }
    }

    private void addConcealedKongCandidate() {
        Byte byte1 = new Byte(lastTile);
        // Three in hand plus lastTile make four. The stored index is that of the first copy.
        if(countTile(hand, byte1) == 3)
            candidates.addElement(new BytePair((byte) 0, (byte)hand.indexOf(byte1)));
    }

    public final boolean isPlayer() {
        if(seatWind == 0)
            return true;
        return false;
    }

    public final boolean tryWinWith(byte newTile) {
        // These updates stay even when the test fails, so this also works as taking the tile into
        // the held slot.
        drawn = true;
        lastTile = newTile;
        cursor = (byte)hand.size();
        boolean result = isWinningWith(lastTile);
        return result;
    }

    public final boolean isWinningWith(byte newTile) {
        boolean result = false;
        // newTile goes only into the copy, so hand itself is unchanged.
        Vector vector = copyVector(hand);
        vector.addElement(new Byte(newTile));
        sortBytes(vector);
        // The || stops at the first pattern that fits, so groups then holds that pattern's split.
        // On failure it holds the partial split from matchesSetsFirstFromHigh. The scoring checks read
        // groups, so they only mean something after this call.
        if(matchesRunsFirstFromLow(vector) || matchesSetsFirstFromLow(vector) || matchesRunsFirstFromHigh(vector) || matchesSetsFirstFromHigh(vector))
            result = true;
        return result;
    }

    private boolean matchesSetsFirstFromHigh(Vector vector) {
        // Same walk as matchesSetsFirstFromLow but from the high end: three alike, then a pair,
        // then a run ending at the last tile.
        groups.removeAllElements();
        Vector vector1 = copyVector(vector);
        byte totalTiles = 0;
        byte pairs = 0;
        // totalTiles becomes 1 on the first tile that fits nothing, which ends the loop.
        while(totalTiles == 0 && vector1.size() != 0)
            if(!takeTripletFromEnd(vector1))
                if(takePairFromEnd(vector1)) {
                    // Each pair adds 2, so isComplete reads 2 as one pair and 14 as seven.
                    pairs += 2;
                } else
                if(!takeSequenceFromEnd(vector1))
                    totalTiles++;
        boolean result = isComplete(totalTiles, pairs);
        return result;
    }

    private boolean matchesRunsFirstFromHigh(Vector vector) {
        // Runs first from the high end, then three alike, then a pair.
        groups.removeAllElements();
        Vector vector1 = copyVector(vector);
        byte totalTiles = 0;
        byte pairs = 0;
        while(totalTiles == 0 && vector1.size() != 0)
            if(!takeSequenceFromEnd(vector1))
                if(!takeTripletFromEnd(vector1))
                    if(takePairFromEnd(vector1)) {
                        pairs += 2;
                    } else
                        totalTiles++;
        boolean result = isComplete(totalTiles, pairs);
        return result;
    }

    private boolean takePairFromEnd(Vector vector) {
        Byte byte1 = (Byte)vector.lastElement();
        boolean taken = false;
        // An exact count is needed. A tile held three times goes to takeTripletFromEnd, and one
        // held four times fits neither.
        if(countTile(vector, byte1) == 2) {
            taken = true;
            for(byte i = 0; i < 2; i++) {
                vector.removeElement(byte1);
            }

            groups.addElement(new BytePair((byte) 12, byte1));
        }
        return taken;
    }

    private boolean takeTripletFromEnd(Vector vector) {
        Byte byte1 = (Byte)vector.lastElement();
        boolean taken = false;
        if(countTile(vector, byte1) == 3) {
            taken = true;
            for(byte i = 0; i < 3; i++) {
                vector.removeElement(byte1);
            }

            groups.addElement(new BytePair((byte) 11, byte1));
        }
        return taken;
    }

    private boolean takeSequenceFromEnd(Vector vector) {
        Byte byte1 = (Byte)vector.lastElement();
        boolean taken = false;
        // A tile above 30 never ends a run.
        if(byte1.byteValue() > 30)
            return taken;
        Byte byte2 = new Byte((byte)(byte1.byteValue() - 1));
        Byte byte3 = new Byte((byte)(byte1.byteValue() - 2));
        if(vector.contains(byte2) && vector.contains(byte3)) {
            taken = true;
            vector.removeElement(byte3);
            vector.removeElement(byte2);
            vector.removeElement(byte1);
            // Stores the lowest tile, as every kind-10 group does. Example: last tile 19 takes 17
            // and 18 and records 17.
            groups.addElement(new BytePair((byte) 10, byte3));
        }
        return taken;
    }

    private boolean matchesSetsFirstFromLow(Vector vector) {
        // Three alike first, then a pair, then a run, scanning from the low end.
        groups.removeAllElements();
        Vector vector1 = copyVector(vector);
        byte totalTiles = 0;
        byte pairs = 0;
        while(totalTiles == 0 && vector1.size() != 0)
            if(!takeTripletFromStart(vector1))
                if(takePairFromStart(vector1)) {
                    pairs += 2;
                } else
                if(!takeSequenceFromStart(vector1))
                    totalTiles++;
        boolean result = isComplete(totalTiles, pairs);
        return result;
    }

    private boolean matchesRunsFirstFromLow(Vector vector) {
        // Runs first from the low end, then three alike, then a pair. Example: 1,1,1,2,3 takes run
        // 1-2-3, then pair 1,1, and is complete.
        groups.removeAllElements();
        Vector vector1 = copyVector(vector);
        byte totalTiles = 0;
        byte pairs = 0;
        while(totalTiles == 0 && vector1.size() != 0) {
            if(!takeSequenceFromStart(vector1) && !takeTripletFromStart(vector1)) {
                if(takePairFromStart(vector1)) {
                    pairs += 2;
                    continue;
                }
                totalTiles++;
            }
        }
        boolean result = isComplete(totalTiles, pairs);
        return result;
    }

    // Complete when nothing was left over and there is one pair or seven pairs.
    private boolean isComplete(byte totalTiles, byte pairs) {
        boolean result = totalTiles == 0 && (pairs == 2 || pairs == 14);
        return result;
    }

    private boolean takePairFromStart(Vector vector) {
        Byte byte1 = (Byte)vector.firstElement();
        boolean taken = false;
        // Exactly two copies of the lowest tile are needed. A tile held four times splits only
        // after a run has used one copy.
        if(countTile(vector, byte1) == 2) {
            taken = true;
            for(byte i = 0; i < 2; i++) {
                vector.removeElement(byte1);
            }

            groups.addElement(new BytePair((byte) 12, byte1));
        }
        return taken;
    }

    private boolean takeTripletFromStart(Vector vector) {
        Byte byte1 = (Byte)vector.firstElement();
        boolean taken = false;
        // Exactly three copies are needed; with four copies this fails.
        if(countTile(vector, byte1) == 3) {
            taken = true;
            for(byte i = 0; i < 3; i++) {
                vector.removeElement(byte1);
            }

            groups.addElement(new BytePair((byte) 11, byte1));
        }
        return taken;
    }

    private byte countTile(Vector vector, Byte byte1) {
        // Compares values, so any Byte of that value counts.
        byte count = 0;
        byte i = 0;
        for(; i < vector.size(); i++)
            if(((Byte)vector.elementAt(i)).byteValue() == byte1.byteValue())
                count++;
        return count;
    }

    private boolean takeSequenceFromStart(Vector vector) {
        Byte byte1 = (Byte)vector.firstElement();
        boolean taken = false;
        // A tile above 30 never starts a run.
        if(byte1.byteValue() > 30)
            return taken;
        Byte byte2 = new Byte((byte)(byte1.byteValue() + 1));
        Byte byte3 = new Byte((byte)(byte1.byteValue() + 2));
        // Both higher tiles must be present. Example: 12 needs 13 and 14, and the run is recorded
        // as kind 10 with tile 12.
        if(vector.contains(byte2) && vector.contains(byte3)) {
            taken = true;
            vector.removeElement(byte1);
            vector.removeElement(byte2);
            vector.removeElement(byte3);
            groups.addElement(new BytePair((byte) 10, byte1));
        }
        return taken;
    }

    /**
     * Shallow copy. Byte values can't change, so removals from the copy leave the source intact.
     */
    private Vector copyVector(Vector vector) {
        Vector vector1 = new Vector();
        byte i = 0;
        for(; i < vector.size(); i++) {
            vector1.addElement(vector.elementAt(i));
        }
        return vector1;
    }

    public final void sortHand() {
        sortBytes(hand);
    }

    /**
     * Exchange sort into ascending order, then refills the vector with new Byte objects. The take
     * methods, computeShanten and the index-based moves in applyMove depend on this order.
     */
    private void sortBytes(Vector vector) {
        byte tiles[] = new byte[vector.size()];
        byte i = 0;
        for(; i < tiles.length; i++) {
            tiles[i] = ((Byte)vector.elementAt(i)).byteValue();
        }
        for(i = 0; i < tiles.length - 1; i++) {
            for(byte j = (byte)(i + 1); j < tiles.length; j++)
                if(tiles[i] > tiles[j]) {
                    byte tmp = tiles[i];
                    tiles[i] = tiles[j];
                    tiles[j] = tmp;
                }

        }
        vector.removeAllElements();
        for(i = 0; i < tiles.length; i++)
            vector.addElement(new Byte(tiles[i]));
    }

    /**
     * Appends without sorting. sortHand must run before anything that relies on ascending order.
     */
    public final void addTile(byte value) {
        hand.addElement(new Byte(value));
    }

    public final byte tileAt(byte index) {
        return ((Byte)hand.elementAt(index)).byteValue();
    }

    public final int handSize() {
        return hand.size();
    }

    /**
     * Appends in the given order without sorting.
     */
    public final void addTiles(byte newTiles[]) {
        for(byte i = 0; i < newTiles.length; i++)
            hand.addElement(new Byte(newTiles[i]));
    }
}
