<%-- forward showD4wAddressMailingListList: the list form that the load action keeps in the session, shown as the folder list shows it --%><jsp:include page="/jsp/roiwebui/showDefaultFileList.jsp"/>
