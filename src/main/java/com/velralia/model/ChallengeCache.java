/*
 * Keeps one Challenge as a serialized column in the challengesCache table, keyed by that
 * challenge's id. setChallenge assigns the challenge and then copies its id, and setId refuses to
 * run while no challenge is held.
 */
package com.velralia.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "challengesCache")
public class ChallengeCache implements Serializable {


    @DatabaseField(id = true)
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {

        // A direct setId call before setChallenge ends here with an UnknownError.
        if (challenge == null)
            throw new UnknownError(
                    "Challenge is null! First set challenge id will set automatically");

        this.id = id;
    }

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    Challenge challenge;

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
        // This must follow the assignment above, or the null check in setId would throw.
        setId(challenge.getId());
    }

}
