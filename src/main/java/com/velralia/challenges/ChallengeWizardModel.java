/*
 * Builds the page tree for the challenge-creation wizard. The root is a category choice: distance
 * and calories lead to a second choice between individual and group challenges, while time goes
 * straight to the individual pages. The individual branch asks for attributes, name, start date
 * and sharing settings. The group branch asks for the same pages plus group settings and a group
 * pick. The start-date page offers a window from the next 5-minute mark to 14 days later.
 */
package com.velralia.challenges;

import android.content.Context;

import com.velralia.R;
import com.velralia.challenges.wizard.AttributesPage;
import com.velralia.challenges.wizard.ChallengeTypePage;
import com.velralia.challenges.wizard.GroupPickPage;
import com.velralia.challenges.wizard.GroupSettingsPage;
import com.velralia.challenges.wizard.NameAndDescrPage;
import com.velralia.challenges.wizard.SocialSharePage;
import com.velralia.util.libwizardpager.model.AbstractWizardModel;
import com.velralia.util.libwizardpager.model.BranchPage;
import com.velralia.util.libwizardpager.model.DatePage;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.model.PageList;

import java.util.Calendar;

public class ChallengeWizardModel extends AbstractWizardModel {

    public ChallengeWizardModel(Context context) {
        super(context);

        // mContext must be set before the root list is built, because onNewRootPageList reads it
        // for every page title.
        mContext = context;
        mRootPageList = onNewRootPageList();
    }

    @Override
    protected PageList onNewRootPageList() {

        // Round up to the next full 5 minutes: 12:47 becomes 12:50
        Calendar plusHalfAnHour = Calendar.getInstance();
        plusHalfAnHour.clear(Calendar.SECOND);
        plusHalfAnHour.clear(Calendar.MILLISECOND);
        // A minute already on a multiple of 5 still moves forward a full step, so 45 gives 5 - 0 +
        // 45 = 50. At 58 the result is 5 - 3 + 58 = 60, which the lenient Calendar rolls into
        // minute 0 of the next hour.
        int minutesToAdd = 5 - (plusHalfAnHour.get(Calendar.MINUTE) % 5) + (plusHalfAnHour.get(Calendar.MINUTE));
        plusHalfAnHour.set(Calendar.MINUTE, minutesToAdd);


        Calendar twoWeeksPlusHalfAnHour = Calendar.getInstance();
        // Copying through milliseconds gives an independent Calendar, so adding 14 days here
        // leaves the rounded start time unchanged.
        twoWeeksPlusHalfAnHour.setTimeInMillis(plusHalfAnHour.getTimeInMillis());
        twoWeeksPlusHalfAnHour.add(Calendar.DAY_OF_MONTH, 14);

        Calendar startDate = Calendar.getInstance();
        // A third copy at the same instant becomes the lower bound of the date range, and the
        // upper bound is passed as null.
        startDate.setTimeInMillis(plusHalfAnHour.getTimeInMillis());

        Page startDatePage = new DatePage(this, mContext.getString(R.string.ch_start_date), false).setHours(true).setStartDate(
                plusHalfAnHour).setEndDate(twoWeeksPlusHalfAnHour).setDateRange(startDate, null).setRequired(true);

        Page nameDescPage = new NameAndDescrPage(this, mContext.getString(R.string.ch_name))
                .setHint(mContext.getString(R.string.name)).setRequired(true);

        Page socialPage = new SocialSharePage(this, mContext.getString(R.string.ch_social_settings)).setRequired(true);

        Page groupSettingsPage = new GroupSettingsPage(this, mContext.getString(R.string.ch_group_settings)).setRequired(true);
        Page pickGroupPage = new GroupPickPage(this, mContext.getString(R.string.ch_pick_group)).setRequired(true);

        Page attributesPage = new AttributesPage(this, mContext.getString(R.string.ch_attributes)).setRequired(true);

        // Both arrays hold the same page instances, so a page filled in on either branch is the
        // same object.
        Page[] individualPages = new Page[] { attributesPage, nameDescPage, startDatePage, socialPage };

        // The group branch is the individual list with group settings and group pick appended.
        Page[] groupPages = new Page[] { attributesPage, nameDescPage, startDatePage, socialPage, groupSettingsPage, pickGroupPage };

        BranchPage competitionTypePage = new ChallengeTypePage(this, mContext.getString(R.string.ch_wizard_competition_type_title));
        competitionTypePage.setRequired(true);
        competitionTypePage.addBranch(mContext.getString(R.string.ch_wizard_type_individual), 0, individualPages);
        competitionTypePage.addBranch(mContext.getString(R.string.ch_wizard_type_group), 0, groupPages);

        BranchPage branchCategory = new ChallengeTypePage(this, mContext.getString(R.string.ch_wizard_title_category));
        branchCategory.addBranch(mContext.getString(R.string.ch_wizard_category_distance), 0, new Page[] { competitionTypePage });
        // Time challenges skip the individual/group question and go straight to the individual
        // pages.
        branchCategory.addBranch(mContext.getString(R.string.ch_wizard_category_time), 0, individualPages);
        branchCategory.addBranch(mContext.getString(R.string.ch_wizard_category_calories), 0, new Page[] { competitionTypePage });
        // The root list holds only the category page, and every other page is reached through its
        // branches.
        PageList rootPageList = new PageList(branchCategory.setRequired(true));

        return rootPageList;
    }



}
